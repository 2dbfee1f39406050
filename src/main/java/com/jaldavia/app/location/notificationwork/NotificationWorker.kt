/*
 * Checks whether the device has moved at least DISTANCE_FILTER metres since the last saved
 * position and, if so, asks for a push notification subscription update. The fused provider's last
 * known location is compared with a position kept in shared preferences. That saved position is
 * overwritten only when a move is detected, so smaller moves add up until they reach the
 * threshold.
 */
package com.jaldavia.app.location.notificationwork

import android.content.Context
import android.location.Location

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.jaldavia.app.services.fcm.PushNotificationsService

import logging.Logger

class NotificationWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    private val locationClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)

    override fun doWork(): Result {
        Logger.debug("doWork() called")
        // The location task completes asynchronously, and doWork returns success without waiting,
        // so the callback may run after the work has finished.
        checkUserHasMoved { hasMoved ->
            if (hasMoved) {
                Logger.debug("We have moved, perform API call")
                updateNotificationSubscriptions()
            }
        }
        return Result.success()
    }

    private fun checkUserHasMoved(callback: (Boolean) -> Unit) {
        locationClient.lastLocation
            .addOnSuccessListener { location: Location? ->
                Logger.debug("Got location: ${location?.latitude}, ${location?.longitude}}")
                if (location != null) {
                    // If nothing was saved yet, the stored position defaults to latitude 0,
                    // longitude 0, so any first fix more than 1 km from that point counts as
                    // moved.
                    val lastLocation = getLastLocationFromPreferences()
                    val distance = location.distanceTo(lastLocation)
                    // Distance is in metres and compared against DISTANCE_FILTER (1000); a fix 1 km
                    // or more away counts as moved.
                    if (distance >= DISTANCE_FILTER) {
                        Logger.debug("User has moved 1 kilometer or more")
                        saveLastLocationToPreferences(location)
                        callback(true)
                    } else {
                        Logger.debug("User has NOT moved 1 kilometer or more. Actual distance: $distance")
                        callback(false)
                    }
                } else {
                    // When the provider knows no last location, the device counts as not moved,
                    // the same as on the failure path below.
                    callback(false)
                }
            }
            .addOnFailureListener {
                Logger.error(it, "Failed to get last location")
                callback(false)
            }
    }

    private fun getLastLocationFromPreferences(): Location {
        // Retrieve the last location from SharedPreferences
        val sharedPrefs = applicationContext.getSharedPreferences("nl.weerplaza.app", Context.MODE_PRIVATE)
        // Coordinates are stored as Float, so saved values lose precision before being widened
        // back to Double.
        val latitude = sharedPrefs.getFloat("last_latitude", 0.0f).toDouble()
        val longitude = sharedPrefs.getFloat("last_longitude", 0.0f).toDouble()
        return Location("").apply {
            this.latitude = latitude
            this.longitude = longitude
        }
    }

    private fun saveLastLocationToPreferences(location: Location) {
        val sharedPrefs = applicationContext.getSharedPreferences("nl.weerplaza.app", Context.MODE_PRIVATE)
        sharedPrefs.edit().apply {
            putFloat("last_latitude", location.latitude.toFloat())
            putFloat("last_longitude", location.longitude.toFloat())
            // apply commits to memory at once and writes to disk in the background.
            apply()
        }
    }

    private fun updateNotificationSubscriptions() {
        Logger.debug("Starting service to update notification subscriptions")
        PushNotificationsService.requestSubscriptionUpdate(applicationContext)
    }

    companion object {
        const val DISTANCE_FILTER = 1000f
    }
}
