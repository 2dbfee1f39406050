/*
 * Refreshes the weather widgets through WidgetUpdater. start does nothing when there is no widget.
 * Otherwise it builds an intent aimed at this class, carrying any given action and extras, and
 * passes it straight to WidgetUpdater.updateWidgets. When run as a service, onHandleIntent goes to
 * the foreground with a low-importance notification. If no current location is stored, it fills
 * one in by waiting briefly for a device fix and looking the place up by coordinates. It then runs
 * the same WidgetUpdater refresh.
 */
package com.jaldavia.app.appwidget;

import android.Manifest;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.toolbox.RequestFuture;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.jaldavia.app.api.LocationByLatLonSearchRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.location.JaldaViaLocation;

import logging.Logger;
import app.weather.CurrentLocationStore;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import nl.weerplaza.app.R;

public class WidgetUpdateService extends IntentService
{

    /**
     * Notification id for startForeground, which must not be 0.
     */
    public static final int ID = 6000;

    /**
     * On Android 8 and later the "notifications" channel must exist before the notification can be
     * shown; creating it again with the same id does not add a second channel.
     */
    private Notification createNotification ()
    {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "notifications")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle("Updating widgets")
                .setColor(getResources().getColor(R.color.colorPrimary))
                .setSound(null);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = new NotificationChannel("notifications",
                    getString(R.string.widgets),
                    NotificationManager.IMPORTANCE_LOW);

            channel.setShowBadge(false);
            channel.enableVibration(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            notificationManager.createNotificationChannel(channel);
        }

        return builder.build();
    }

    /**
     * Returns null without location permission, or when no fix arrives within 5 seconds. The
     * callback runs on the main looper while this worker thread waits on the latch. Updates are
     * removed afterwards in every case.
     */
    @Nullable
    private Location getCurrentLocation (FusedLocationProviderClient fusedLocationProviderClient)
    {
        // are we allowed to perform this action?
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (permission != PackageManager.PERMISSION_GRANTED)
        {
            permission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (permission != PackageManager.PERMISSION_GRANTED)
            {
                return null;
            }
        }

        final CountDownLatch latch = new CountDownLatch(1);
        // A one-element array lets the anonymous callback hand back the fix.
        final Location[] locations = {null};

        final LocationRequest locationRequest = new LocationRequest()
                .setFastestInterval(1000)
                .setSmallestDisplacement(500)
                .setInterval(3600000L)
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        final LocationCallback locationCallback = new LocationCallback()
        {
            @Override
            public void onLocationResult (LocationResult locationResult)
            {
                if (locationResult != null)
                {
                    locations[0] = locationResult.getLastLocation();
                }

                latch.countDown();
            }
        };

        fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());

        try
        {
            // On timeout the latch is still open and locations[0] stays null.
            latch.await(5000, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        fusedLocationProviderClient.removeLocationUpdates(locationCallback);

        return locations[0];
    }

    public static void start (Context context)
    {
        start(context, null);
    }

    /**
     * Returns at once when WidgetUpdater finds no widget ids; when updateIntent is given, its
     * action and extras are copied so WidgetUpdater sees them.
     */
    public static void start (Context context, @Nullable Intent updateIntent)
    {
        // no widgets, no updates
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (WidgetUpdater.getWidgetIds(context, appWidgetManager).size() == 0)
        {
            return;
        }

        Intent intent = new Intent(context, WidgetUpdateService.class);

        if (updateIntent != null)
        {
            intent.setAction(updateIntent.getAction());
            if (updateIntent.getExtras() != null)
            {
                intent.putExtras(updateIntent.getExtras());
            }
        }

        WidgetUpdater widgetUpdater = new WidgetUpdater(context);
        widgetUpdater.updateWidgets(intent);
    }

    public WidgetUpdateService ()
    {
        // The name given to IntentService labels its worker thread.
        super("Widget");
    }

    @Override
    protected void onHandleIntent (Intent intent)
    {
        // Goes to the foreground first, before the slow location and network steps below.
        startForeground(ID, createNotification());

        FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());

        CurrentLocationStore currentLocationStore = new CurrentLocationStore(getApplicationContext());
        // The location lookup only happens when nothing is stored yet.
        if (currentLocationStore.readSavedLocation() == null)
        {
            Location currentLocation = getCurrentLocation(fusedLocationProviderClient);
            JaldaViaLocation location = CurrentLocationStore.getSavedLocation(this);
            // A new place is looked up when none is loaded or the device is over 1000 m from it;
            // 1,500 m away triggers a lookup, 800 m does not.
            if (location == null || (currentLocation != null && currentLocation.distanceTo(location.toLocation()) > 1000.0F))
            {
                Logger.debug("new location: " + currentLocation);

                if (currentLocation != null)
                {
                    RequestFuture<JaldaViaLocation> future = RequestFuture.newFuture();
                    LocationByLatLonSearchRequest request = new LocationByLatLonSearchRequest(currentLocation, future, future);

                    GlobalRequestQueue.get().add(request);
                    try
                    {
                        // Blocks until the search by coordinates answers; on failure the exception
                        // is printed and nothing is saved.
                        location = future.get();
                        // keep the device's own coordinates
                        location.latitude = currentLocation.getLatitude();
                        location.longitude = currentLocation.getLongitude();

                        currentLocationStore.setSavedLocation(location);
                    }
                    catch (InterruptedException | ExecutionException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Widgets are refreshed whether or not the location step succeeded.
        WidgetUpdater widgetUpdater = new WidgetUpdater(this);
        widgetUpdater.updateWidgets(intent);
    }
}
