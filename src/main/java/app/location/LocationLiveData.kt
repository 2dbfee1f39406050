/*
 * Publishes device positions as LiveData, requesting fused-provider updates when an observer
 * becomes active and removing them when none remain. Each result is reduced to a new Location
 * carrying only latitude and longitude.
 */
package app.location

import android.app.Activity
import android.location.Location
import android.os.Looper
import androidx.annotation.RequiresPermission
import androidx.lifecycle.LiveData
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.jaldavia.app.util.PermissionUtil

/**
 * This class tracks location using a FusedLocationProviderClient, and publishes
 * the received locations.
 */
class LocationLiveData(private val activity: Activity) : LiveData<Location>() {
    private val fusedClient: FusedLocationProviderClient by lazy {
        LocationServices.getFusedLocationProviderClient(activity)
    }
    /**
     * One shared callback instance, so removeLocationUpdates in onInactive cancels the same
     * registration made in onActive.
     */
    private val locationCallback = LocationResultCallback()

    @RequiresPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
    override fun onActive() {
        super.onActive()
        // Without permission nothing is requested, and observers receive no values until a later
        // activation.
        if (PermissionUtil.hasLocationPermission(activity)) {
            // Updates come at most every 5000 ms, and only after moving at least 1000 metres.
            val request = LocationRequest()
                .setSmallestDisplacement(1000f)
                .setFastestInterval(5000)
                .setInterval(5000)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            // Callbacks run on the caller's looper, or on the main looper if the calling thread
            // has none.
            fusedClient.requestLocationUpdates(request, locationCallback, Looper.myLooper() ?: Looper.getMainLooper())
        }
    }

    override fun onInactive() {
        fusedClient.removeLocationUpdates(locationCallback)
    }

    private inner class LocationResultCallback : LocationCallback() {

        override fun onLocationResult(locationResult: LocationResult) {
            val lastLocation = locationResult.lastLocation!!
            val latitude = lastLocation.latitude
            val longitude = lastLocation.longitude

            // Accuracy, time and altitude from the result are dropped here.
            val location = Location("LocationLiveData")
            location.latitude = latitude
            location.longitude = longitude
            value = location
        }
    }
}
