/*
 * Receives a widget refresh broadcast and starts the widget update service, passing on the
 * received intent, only when the widget updater reports at least one widget id.
 */
package com.jaldavia.app.appwidget

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class RefreshWidgetsBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val widgetIds = WidgetUpdater.getWidgetIds(context, appWidgetManager)
        if (widgetIds.isNotEmpty()) {
            WidgetUpdateService.start(context.applicationContext, intent)
        }
    }

    companion object {
        const val REFRESH = "ACTION_JALDAVIA_REFRESH_WIDGETS"
    }
}
