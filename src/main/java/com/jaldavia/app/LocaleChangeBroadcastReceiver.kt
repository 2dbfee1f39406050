/*
 * When the device locale changes, renames every existing notification channel with the string for
 * its id and re-registers it, so channel names follow the new language.
 */
package com.jaldavia.app

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

import nl.weerplaza.app.R

class LocaleChangeBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Notification channels exist only from Android O (API 26), so earlier versions have
        // nothing to rename.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return

        if (intent.action == Intent.ACTION_LOCALE_CHANGED) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channels = notificationManager.notificationChannels
            for (channel in channels) {
                channel.name = context.getString(
                    when (channel.id) {
                        "warning", "warning_silent" -> R.string.pref_weather_alarm
                        "splash" -> R.string.pref_splash
                        "flash" -> R.string.pref_flash
                        "flood" -> R.string.push_flood_title
                        "message", "message_silent" -> R.string.push_message_title
                        else -> R.string.notifications
                    }
                )
                // Creating a channel with an id that already exists updates its name. Ids not
                // listed above fall back to the generic notifications string.
                notificationManager.createNotificationChannel(channel)
            }
        }
    }
}
