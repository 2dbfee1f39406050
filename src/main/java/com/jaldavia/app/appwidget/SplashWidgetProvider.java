/*
 * Forwards each widget update broadcast to SplashWidgetUpdateService, which fetches precipitation
 * forecasts and redraws the splash widgets.
 */
package com.jaldavia.app.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

public class SplashWidgetProvider extends AppWidgetProvider
{
	@Override
	public void onUpdate (Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		SplashWidgetUpdateService.update(context);
	}
}
