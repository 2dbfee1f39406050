/*
 * Runs one-time data migrations when the stored "version" preference differs from 621, then stores
 * 621 so later calls return at once. On a fresh install, where no version is stored yet, it first
 * disables the "splash" and "flash" alerts for the current location. It then passes the old and
 * new versions to each registered migration in list order.
 */
package com.jaldavia.app

import android.content.Context
import android.preference.PreferenceManager

import app.weather.AlertSubscriber

import com.jaldavia.app.location.JaldaViaLocation
import com.jaldavia.app.views.maps.GoogleMapsFlashFragment

object AppVersionMigrator {
    interface VersionMigration {
        fun migrate(context: Context, oldVersion: Int, newVersion: Int)
    }

    private val migrations: List<VersionMigration> = listOf(
        GoogleMapsFlashFragment.FlashNoticeDialog
    )

    fun migrate(context: Context) {
        val pref = PreferenceManager.getDefaultSharedPreferences(context)

        // Stored data version; the migrations run whenever it differs from 621.
        val oldVersion = pref.getInt("version", -1)
        if (oldVersion == 621) {
            return
        }

        val edit = pref.edit()

        val newVersion = 621

        if (oldVersion == -1) {
            AlertSubscriber(context, "splash").setEnabled(JaldaViaLocation.CURRENT_LOCATION, false)
            AlertSubscriber(context, "flash").setEnabled(JaldaViaLocation.CURRENT_LOCATION, false)
        }

        for (migration in migrations) {
            migration.migrate(context, oldVersion, newVersion)
        }

        // The version is written only after every migration has returned, so a migration that
        // throws leaves the old value in place and all migrations run again on the next call.
        edit.putInt("version", newVersion)
        edit.apply()
    }
}
