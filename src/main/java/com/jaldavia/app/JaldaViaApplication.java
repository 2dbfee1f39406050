/*
 * Sets up the process at start: shared singletons, ad SDKs, the network request queue, saved
 * weather units, the default event bus and a periodic background job. It tracks whether any
 * activity is started by observing the process lifecycle, and isInForeground exposes that state.
 * It also migrates stored alert locations, guided by a saved "version" preference. Old rain
 * subscriptions are copied into the splash and flash lists. Saved locations are refreshed through
 * geo-id requests, and each response rewrites that location's entry in its own list and in the
 * warning list.
 */
package com.jaldavia.app;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.appnexus.opensdk.SDKSettings;
import com.google.android.gms.ads.MobileAds;
import com.jaldavia.app.ads.Ads;
import com.jaldavia.app.api.LocationByGeoIdRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.location.notificationwork.NotificationWorker;
import com.jaldavia.app.services.fcm.PushNotificationsService;

import java.util.List;
import java.util.concurrent.TimeUnit;

import logging.Logger;

import nl.weerplaza.app.R;

import startup.StartupInitializer;

import subscription.SubscriptionManager;

import app.weather.AlertSubscriber;
import app.weather.AnalyticsTracker;
import app.weather.CxenseTracker;
import app.weather.GenericSettings;
import app.weather.WeatherUnits;

public class JaldaViaApplication extends MultiDexApplication implements LifecycleObserver {
    /**
     * Set by the process lifecycle callbacks, so it stays false until the first ON_START.
     */
    private boolean inForeground;

    /**
     * Reads the stored "version", which is -1 when absent, and runs each step whose threshold lies
     * above it. The steps add up: a stored 100 runs both the rain move and the refresh, 200 runs
     * only the refresh, and 621 skips everything. This method never writes the version back.
     */
    private void migrateLegacyLocations() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int version = prefs.getInt("version", -1);

        if (version == 621) {
            return;
        }

        if (version < 168) {
            AlertSubscriber rainSubscriber = new AlertSubscriber(this, "rain");
            List<JaldaViaLocation> locations = rainSubscriber.getAll();
            // With no rain locations there is nothing to move.
            if (locations.size() > 0) {
                AlertSubscriber splashSubscriber = new AlertSubscriber(this, "splash");
                AlertSubscriber flashSubscriber = new AlertSubscriber(this, "flash");
                // Each location is added to both new lists before it is dropped from rain. A
                // single subscription update is requested after the loop instead of one per
                // location.
                for (int i = 0; i < locations.size(); i++) {
                    JaldaViaLocation loc = locations.get(i);
                    splashSubscriber.addOrUpdate(loc, false);
                    flashSubscriber.addOrUpdate(loc, false);
                    rainSubscriber.removeAndNotify(loc.id, false);
                }
                // Runs only when rain held locations: my_locations is emptied and push
                // subscriptions are re-synced once for all changes.
                new AlertSubscriber(this, "my_locations").clear();
                PushNotificationsService.requestSubscriptionUpdate(this);
            }
        }
        // This check is independent of the block above, so any version below 168 runs this step as
        // well.
        if (version < 216) {
            refreshLocations("splash");
            refreshLocations("flash");
            refreshLocations("my_locations");

        }
    }

    private void setInForeground(boolean inForeground) {
        Logger.d("app in foreground: " + inForeground);
        this.inForeground = inForeground;
    }

    /**
     * Polls NotificationWorker every 15 minutes (WorkManager's shortest period), but only while
     * the device is online and the battery is not low.
     */
    private void scheduleLocationUpdates() {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresBatteryNotLow(true)
                .build();
        PeriodicWorkRequest locationWorkRequest = new PeriodicWorkRequest.Builder(
                NotificationWorker.class,
                15,
                TimeUnit.MINUTES
        ).setConstraints(constraints).build();

        // KEEP leaves an already enqueued "locationUpdates" job untouched, so calling this on
        // every app start neither resets its period nor adds a second copy.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
                "locationUpdates",
                ExistingPeriodicWorkPolicy.KEEP,
                locationWorkRequest
        );
    }

    /**
     * Sends one request per stored location of the given list, skipping the entry with id
     * "current". The requests finish later, so this returns before either list changes, and one
     * listener serves all responses.
     */
    private void refreshLocations(String subscriberId) {
        final AlertSubscriber alerts = new AlertSubscriber(this, subscriberId);
        final AlertSubscriber warnings = new AlertSubscriber(this, "warning");
        List<JaldaViaLocation> locations = alerts.getAll();
        Response.Listener<LocationByGeoIdRequest.Result> listener = new Response.Listener<LocationByGeoIdRequest.Result>() {
            @Override
            public void onResponse(LocationByGeoIdRequest.Result result) {
                // A null result leaves both lists unchanged.
                if (result == null)
                    return;
                JaldaViaLocation freshLocation = result.toJaldaviaLocation();
                // Remove followed by addOrUpdate replaces the stored entry under the same id with
                // the fresh data, and the warning list gets the same treatment.
                alerts.remove(freshLocation.id);
                alerts.addOrUpdate(freshLocation, false);
                warnings.remove(freshLocation.id);
                warnings.addOrUpdate(freshLocation, false);
            }
        };
        // Failed requests are ignored, so that location keeps its previously stored data.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        for (JaldaViaLocation loc : locations) {
            if (loc.id.equals("current")) {
                continue;
            }
            LocationByGeoIdRequest req = new LocationByGeoIdRequest(loc.id, listener, errorListener);
            GlobalRequestQueue.get().add(req);
        }
    }

    /**
     * True between a process ON_START and the next ON_STOP.
     */
    public boolean isInForeground() {
        return inForeground;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Follows super.attachBaseContext because MultiDex needs the base context to load the
        // secondary dex files.
        MultiDex.install(this);
    }

    /**
     * ProcessLifecycleOwner sends ON_STOP after the last activity stops, with a short delay, and
     * ON_START when the first activity starts.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onAppWentToBackground() {
        setInForeground(false);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onAppWentToForeground() {
        setInForeground(true);
    }

    /**
     * Order matters: settings context and analytics come before ads, the request queue must exist
     * before migrateLegacyLocations sends requests, and that reads the stored version before the
     * version migration writes the new one.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        SubscriptionManager.INSTANCE.initialize(this);
        GenericSettings.INSTANCE.initialize(this);
        AnalyticsTracker.INSTANCE.initialize(this);
        SDKSettings.useHttps(true);
        Ads.initAdTracking(this);
        // Registers the ON_START/ON_STOP handlers; inForeground stays false until the first event
        // arrives.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        // Any failure is rethrown unchecked, so the app stops at start instead of running without
        // a request queue.
        try {
            GlobalRequestQueue.init(this);
            StartupInitializer.init(this);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        migrateLegacyLocations();
        AppVersionMigrator.INSTANCE.migrate(this);

        MobileAds.initialize(this);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // These defaults apply when the user never picked a unit.
        final String temperatureUnit = prefs.getString("unit_temperature", "celsius");
        final String distanceUnit = prefs.getString("unit_distance", "metric");
        final String windUnit = prefs.getString("unit_wind", "metric");
        WeatherUnits.setDistanceUnit(distanceUnit);
        WeatherUnits.setTemperatureUnit(temperatureUnit);
        WeatherUnits.setWindUnit(windUnit);

        // Must run before the default bus is first fetched, because EventBus refuses to install a
        // default once one exists. Events with no subscriber are neither logged nor re-posted.
        EventBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false).installDefaultEventBus();

        // disable Volley debug logging
        VolleyLog.DEBUG = false;

        CxenseTracker.INSTANCE.configure();

        scheduleLocationUpdates();
    }
}
