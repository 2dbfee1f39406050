/*
 * Turns a location broadcast from the fused provider into queued background work. When the action
 * matches and the intent carries a result with a last location, that location's latitude and
 * longitude are packed into work input for LocationUpdateService.
 */
package com.jaldavia.app.location

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.google.android.gms.location.LocationResult

class LocationUpdateBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (ACTION_LOCATION_UPDATE == intent.action) {
            val result = LocationResult.extractResult(intent)
            if (result != null) {
                val location = result.lastLocation
                if (location != null) {
                    val builder = Data.Builder()
                    builder.putDouble("latitude", location.latitude)
                    builder.putDouble("longitude", location.longitude)
                    val task = OneTimeWorkRequest.Builder(LocationUpdateService::class.java)
                        .setInputData(builder.build())
                        .build()
                    // REPLACE under one unique name cancels pending work for an older fix, so only
                    // the newest location is looked up.
                    WorkManager.getInstance(context).enqueueUniqueWork("location_update_job", ExistingWorkPolicy.REPLACE, task)
                }
            }
        }
    }

    companion object {
        const val ACTION_LOCATION_UPDATE = "nl.weerplaza.app_LOCATION_UPDATE"
    }
}
