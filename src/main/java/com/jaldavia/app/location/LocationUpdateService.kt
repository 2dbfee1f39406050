/*
 * Resolves a device position to a saved location and refreshes what depends on it. doWork rebuilds
 * a Location from the work input, blocks on a lookup request, saves the result and updates
 * widgets. register, when location permission is granted, makes the fused provider send fixes to
 * the receiver that queues this worker.
 */
package com.jaldavia.app.location

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.android.volley.toolbox.RequestFuture
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.jaldavia.app.api.LocationByLatLonSearchRequest
import com.jaldavia.app.api.volley.GlobalRequestQueue
import com.jaldavia.app.appwidget.FlashWidgetUpdateService
import com.jaldavia.app.appwidget.SplashWidgetUpdateService
import com.jaldavia.app.appwidget.WidgetUpdateService
import com.jaldavia.app.services.fcm.PushNotificationsService
import com.jaldavia.app.util.PermissionUtil

import app.weather.CurrentLocationStore

class LocationUpdateService(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    override fun doWork(): Result {
        val location = Location("").apply {
            // A missing key yields 0.0, so absent input is looked up as latitude 0, longitude 0.
            latitude = inputData.getDouble("latitude", 0.0)
            longitude = inputData.getDouble("longitude", 0.0)
        }
        updateLocation(location)
        return Result.success()
    }

    private fun updateLocation(location: Location) {
        // The future serves as both the response listener and the error listener. get blocks this
        // worker thread until the queue delivers either one, and an error arrives as an exception
        // that is caught below.
        val future = RequestFuture.newFuture<JaldaViaLocation>()
        val request = LocationByLatLonSearchRequest(location, future, future)
        GlobalRequestQueue.get().add(request)
        val store = CurrentLocationStore(applicationContext)
        try {
            val result = future.get()
            // The looked-up location is given the exact device coordinates rather than whatever
            // the lookup returned.
            result.latitude = location.latitude
            result.longitude = location.longitude
            store.setSavedLocation(result)
            // Update widgets
            WidgetUpdateService.start(applicationContext)
            // Subscriptions and the splash and flash widgets are refreshed only when the store
            // reports a change, while other widgets are updated after every successful lookup.
            if (!store.isLocationUnchanged()) {
                PushNotificationsService.requestSubscriptionUpdate(applicationContext)
                SplashWidgetUpdateService.update(applicationContext)
                FlashWidgetUpdateService.update(applicationContext)
            }
        } catch (e: Exception) {
            // Lookup failures are ignored
        }
    }

    companion object {
        fun register(context: Context): Boolean {
            // Without location permission, nothing is requested and false is returned.
            if (!PermissionUtil.hasLocationPermission(context)) {
                return false
            }

            val locationIntent = Intent(context, LocationUpdateBroadcastReceiver::class.java)
            locationIntent.action = LocationUpdateBroadcastReceiver.ACTION_LOCATION_UPDATE
            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent, so repeated registration
            // keeps a single update target; mutable, so that the provider can add its LocationResult.
            val updateIntent = PendingIntent.getBroadcast(
                context, 0, locationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_MUTABLE
            )

            // Updates come at most every 1000 ms, nominally every 3,600,000 ms (one hour), and
            // only after moving at least 500 metres.
            val locationRequest =
                LocationRequest()
                    .setFastestInterval(1000)
                    .setSmallestDisplacement(500f)
                    .setInterval(3600 * 1000)
                    .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)

            LocationServices.getFusedLocationProviderClient(context)
                .requestLocationUpdates(locationRequest, updateIntent)

            return true
        }
    }
}
