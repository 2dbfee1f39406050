/*
 * Forwards each widget update broadcast to FlashWidgetUpdateService, which fetches flash data and
 * redraws the flash widgets in the background.
 */
package com.jaldavia.app.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

public class FlashWidgetProvider extends AppWidgetProvider
{
    @Override
    public void onUpdate (Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        FlashWidgetUpdateService.update(context);
    }
}
