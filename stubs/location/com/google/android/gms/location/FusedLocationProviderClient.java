// Stand-in for Play services' fused location provider, which needs Google Play services on the device: it follows the
// device's GPS through Android's LocationManager (which Robolectric lets a run or a test set). A request's fastest
// interval and smallest displacement go to the LocationManager; the device's last fix comes at once, as the fused
// provider gives its fresh fix, then each new one, as a LocationResult to the callback or in the PendingIntent's
// broadcast (which only a mutable PendingIntent lets it add).
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("MissingPermission")
public class FusedLocationProviderClient {
    private final Context context;
    private final LocationManager manager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext();
        manager = context.getSystemService(LocationManager.class);
    }

    public Task<Location> getLastLocation() {
        return Tasks.forResult(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        listeners.put(callback, follow(request, looper, location -> callback.onLocationResult(result(location))));
        return Tasks.forResult(null);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent intent) {
        follow(request, Looper.getMainLooper(), new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                try {
                    intent.send(context, 0, new Intent().putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", result(location)));
                } catch (PendingIntent.CanceledException e) {
                    manager.removeUpdates(this); // replaced by a newer request
                }
            }
        });
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) manager.removeUpdates(listener);
        return Tasks.forResult(null);
    }

    private LocationListener follow(LocationRequest request, Looper looper, LocationListener listener) {
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getMinUpdateIntervalMillis(),
                request.getMinUpdateDistanceMeters(), listener, looper);
        Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) new Handler(looper).post(() -> listener.onLocationChanged(last));
        return listener;
    }

    private static LocationResult result(Location location) {
        return LocationResult.create(Collections.singletonList(location));
    }
}
