/*
 * Shared base for the weather widget providers: the periodic update broadcast and a change to a
 * widget's options both lead to the same refresh. That refresh configures the logger, checks
 * whether the application is in the foreground and hands the work to WidgetUpdateService.start.
 * The foreground check only decides which Context is passed and which breadcrumb goes to
 * Crashlytics. Any failure is caught, logged and recorded, so it does not propagate out of the
 * broadcast.
 */
package com.jaldavia.app.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jaldavia.app.JaldaViaApplication;

import logging.Logger;

public class BaseWeatherWidgetProvider extends AppWidgetProvider
{

    private void logToCrashlytics (String message)
    {
        FirebaseCrashlytics.getInstance().log(message);
    }

    @Override
    public void onAppWidgetOptionsChanged (Context context, AppWidgetManager manager, int appWidgetId, Bundle newOptions)
    {
        // The appWidgetId and new options are not used here; the same refresh runs as for
        // onUpdate.
        updateWidget(context);
    }

    @Override
    public void onUpdate (Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        updateWidget(context);
    }

    private void updateWidget (final Context context)
    {
        try
        {
            // Logger is set up on every refresh, before the error handler below relies on it.
            Logger.init(new Logger.Config());

            Logger.setTag("WeerPlazaWidgetProvider");

            // This cast holds only while the manifest declares JaldaViaApplication as the
            // application class.
            JaldaViaApplication application = (JaldaViaApplication) context.getApplicationContext();
            if (application.isInForeground())
            {
                // update widget without notification
                logToCrashlytics("update the widget, no notification needed as we are in foreground");
                WidgetUpdateService.start(context);
            }
            else
            {
                logToCrashlytics("update the widget, WITH notification as we are in background");
                // update widget with notification
                WidgetUpdateService.start(application);
            }
        }
        catch (Throwable exception)
        {
            // Throwable is caught so nothing thrown while refreshing leaves the receiver; it is
            // logged locally and also sent to Crashlytics.
            Logger.error(exception);
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }
}
