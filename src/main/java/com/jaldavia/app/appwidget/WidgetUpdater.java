/*
 * Redraws the app's home-screen weather widgets. updateWidgets picks either every widget of the
 * three provider classes or, for a refresh broadcast, the single widget named in the intent. If
 * any chosen widget follows the device location, it starts a current-location lookup, then queues
 * one background task that draws the widgets in turn. For each widget, its reported size sets how
 * many forecast columns and detail rows show, and its location id comes from the widget shared
 * preferences or the current-location store. A spinner is pushed, the forecast is fetched by
 * blocking on a Volley request, and the views are filled and given click intents. The location
 * lookup resolves the device position to a place and, when the selected place changes, starts a
 * fresh update on a new instance.
 */
package com.jaldavia.app.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.VolleyError;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jaldavia.app.api.LocationByLatLonSearchRequest;
import com.jaldavia.app.api.LocationDataRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.Forecast;
import com.jaldavia.app.model.LocationData;
import com.jaldavia.app.views.settings.EditFavoritesActivity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.weather.CurrentLocationStore;
import app.weather.WeatherResources;

import nl.weerplaza.app.R;

import logging.Logger;

public class WidgetUpdater {
    /**
     * Marker stored in the widget preferences in place of a real location id; it means "follow the
     * device location", and updateWidget swaps it for the id held by CurrentLocationStore.
     */
    public static final String CURRENT_LOCATION = "current_location";
    /**
     * Name of the preferences file whose keys are widget ids as decimal strings and whose values
     * are location ids or CURRENT_LOCATION.
     */
    public static final String WIDGET_SHARED_PREFS = "widget_shared_prefs";
    /**
     * Milliseconds slept after the fetch, only for refresh requests, before the spinner is hidden.
     */
    private static final long MINIMUM_DELAY_SHOW_SPINNER_FOR_USER = 2000L;
    private final Context context;

    /**
     * The updateWidgets call queues its loop here, so it blocks on network and the spinner delay
     * without holding the caller's thread.
     */
    ExecutorService executorService = Executors.newFixedThreadPool(4);

    public WidgetUpdater(Context context) {
        this.context = context;
    }

    /**
     * forecasts is the column count from updateWidget (0 to 3) and rows the row count (0 to 3).
     * For example, forecasts 2 and rows 2 show forecast1 and forecast2 with headers, the location
     * header and the big image, but no rainfall, sun, wind or alarm row.
     */
    private RemoteViews buildLayout(Context context, int forecasts, int rows, boolean isCurrentLocation) {
        String packageName = context.getPackageName();
        RemoteViews rv;
        rv = new RemoteViews(packageName, R.layout.widget_current_weather);
        // Each slot shows only when the column count reaches its position, so a width under 170
        // hides all three.
        rv.setViewVisibility(R.id.forecast1, (forecasts >= 1) ? View.VISIBLE : View.GONE);
        rv.setViewVisibility(R.id.forecast2, (forecasts >= 2) ? View.VISIBLE : View.GONE);
        rv.setViewVisibility(R.id.forecast3, (forecasts >= 3) ? View.VISIBLE : View.GONE);

        // The third row (alarm strip plus rainfall, sun and wind per column) needs rows == 3.
        rv.setViewVisibility(R.id.widget_alarm, (rows > 2) ? View.VISIBLE : View.GONE);

        rv.setViewVisibility(R.id.location_header, (rows > 1) ? View.VISIBLE : View.GONE);

        rv.setViewVisibility(R.id.current_location_icon, isCurrentLocation ? View.VISIBLE : View.GONE);
        // Child 1 of each flipper is used once there are two or more rows, child 0 below that. The
        // same index is applied to the current-weather flipper and all three forecast flippers so
        // they stay in step.
        int widgetDisplayedChild = (rows > 1) ? 1 : 0;
        rv.setDisplayedChild(R.id.view_flipper_now, widgetDisplayedChild);

        rv.setViewVisibility(R.id.current_weather_image, (widgetDisplayedChild == 1) ? View.VISIBLE : View.GONE);

        rv.setDisplayedChild(R.id.view_flipper_1, widgetDisplayedChild);
        rv.setDisplayedChild(R.id.view_flipper_2, widgetDisplayedChild);
        rv.setDisplayedChild(R.id.view_flipper_3, widgetDisplayedChild);
        rv.setViewVisibility(R.id.header1, (rows > 1) ? View.VISIBLE : View.GONE);
        rv.setViewVisibility(R.id.header2, (rows > 1) ? View.VISIBLE : View.GONE);
        rv.setViewVisibility(R.id.header3, (rows > 1) ? View.VISIBLE : View.GONE);

        rv.setViewVisibility(R.id.rainfall1, (rows > 2) ? View.VISIBLE : View.GONE);
        rv.setViewVisibility(R.id.rainfall2, (rows > 2) ? View.VISIBLE : View.GONE);
        rv.setViewVisibility(R.id.rainfall3, (rows > 2) ? View.VISIBLE : View.GONE);

        rv.setViewVisibility(R.id.sun_percentage1, (rows > 2) ? View.VISIBLE : View.GONE);
        rv.setViewVisibility(R.id.sun_percentage2, (rows > 2) ? View.VISIBLE : View.GONE);
        rv.setViewVisibility(R.id.sun_percentage3, (rows > 2) ? View.VISIBLE : View.GONE);

        rv.setViewVisibility(R.id.wind1, (rows > 2) ? View.VISIBLE : View.GONE);
        rv.setViewVisibility(R.id.wind2, (rows > 2) ? View.VISIBLE : View.GONE);
        rv.setViewVisibility(R.id.wind3, (rows > 2) ? View.VISIBLE : View.GONE);

        return rv;
    }

    /**
     * Blocks the calling thread until the Volley request delivers through the future. A null id
     * skips the request, and any failure or interruption during get is logged and turned into
     * null, which updateWidget treats as "no data".
     */
    private LocationData fetchLocationData(final String locationId) {
        if (locationId == null) return null;
        RequestFuture<LocationData> future = RequestFuture.newFuture();
        LocationDataRequest request = new LocationDataRequest(locationId, future, future);
        GlobalRequestQueue.get().add(request);

        try {
            return future.get();
        } catch (Exception e) {
            Logger.error(e, "Error refreshing widget");
            return null;
        }
    }

    private String getString(int resid, Object... formatArgs) {
        return context.getString(resid, formatArgs);
    }

    /**
     * Gathers the ids of every placed widget from the three provider classes, in provider order.
     * The result is empty when none are placed.
     */
    @NonNull
    static ArrayList<Integer> getWidgetIds(Context context, AppWidgetManager widgetManager) {
        ArrayList<Integer> widgetIds = new ArrayList<>();
        int[] ids = widgetManager.getAppWidgetIds(new ComponentName(context, WeatherWidgetProvider1.class));
        for (int j : ids) widgetIds.add(j);
        ids = widgetManager.getAppWidgetIds(new ComponentName(context, WeatherWidgetProvider2.class));
        for (int j : ids) widgetIds.add(j);
        ids = widgetManager.getAppWidgetIds(new ComponentName(context, WeatherWidgetProvider3.class));
        for (int j : ids) widgetIds.add(j);
        return widgetIds;
    }

    /**
     * Fills the current temperature and icon in both the big and small views, then up to three
     * daypart columns and the alarm strip. Callers must have checked that data.obs and
     * data.daypart are non-null.
     */
    private void setupUiWithData(final String locationId, RemoteViews rv, LocationData data) {
        rv.setTextViewText(R.id.current_temp, getString(R.string.degrees, WeatherResources.INSTANCE.parseTemperature(data.obs.temperature)));
        rv.setTextViewText(R.id.current_temp_small, getString(R.string.degrees, WeatherResources.INSTANCE.parseTemperature(data.obs.temperature)));

        final String packageName = context.getPackageName();
        Resources resources = context.getResources();
        // The drawable is looked up by name from the observation code, lower-cased, so each code
        // needs a matching weather_ drawable.
        int icon = resources.getIdentifier("weather_" + data.obs.getCode().toLowerCase(), "drawable", packageName);
        rv.setImageViewResource(R.id.current_weather_image, icon);
        rv.setImageViewResource(R.id.current_weather_image_small, icon);

        // An empty list is reported, and the widget keeps just the current weather.
        if (data.daypart.isEmpty()) {
            try {
                FirebaseCrashlytics.getInstance().log(new Gson().toJson(data));
            } catch (Throwable e) {
                FirebaseCrashlytics.getInstance().log("Could not log data: " + e.getMessage());
            }
            FirebaseCrashlytics.getInstance().recordException(new Exception("No dayparts for locationId " + locationId));
            return;
        }
        // The first daypart's id names both the header string array and the colour array (id +
        // "_color"). Each array is indexed by column, so it needs at least as many entries as
        // columns filled, up to 3.
        final String daypartId = data.daypart.get(0).dayPart;
        final String[] dayParts = resources.getStringArray(resources.getIdentifier(daypartId, "array", packageName));
        final int[] dayPartColors = resources.getIntArray(resources.getIdentifier(daypartId + "_color", "array", packageName));

        final int[] forecastHeaderIds = {R.id.header1, R.id.header2, R.id.header3};
        final int[] weatherIconSmallIds = {R.id.weather_icon_small_1, R.id.weather_icon_small_2, R.id.weather_icon_small_3};
        final int[] weatherIconBigIds = {R.id.weather_icon_big_1, R.id.weather_icon_big_2, R.id.weather_icon_big_3};
        final int[] temperatureSmallIds = {R.id.temperature_small_1, R.id.temperature_small_2, R.id.temperature_small_3};
        final int[] temperatureBigIds = {R.id.temperature_big_1, R.id.temperature_big_2, R.id.temperature_big_3};
        final int[] rainfallIds = {R.id.rainfall1, R.id.rainfall2, R.id.rainfall3};
        final int[] sunIds = {R.id.sun_percentage1, R.id.sun_percentage2, R.id.sun_percentage3};
        final int[] windIds = {R.id.wind1, R.id.wind2, R.id.wind3};
        final int[] forecastIds = {R.id.forecast1, R.id.forecast2, R.id.forecast3};
        // Capped at 3 because there are three view slots. Fewer dayparts leave the remaining slots
        // untouched.
        for (int i = 0; i < data.daypart.size() && i < 3; i++) {
            Forecast day = data.daypart.get(i);

            rv.setTextViewText(forecastHeaderIds[i], dayParts[i]);

            int weatherIconId = resources.getIdentifier("weather_white_" + day.getCode().toLowerCase(), "drawable", packageName);
            rv.setImageViewResource(weatherIconSmallIds[i], weatherIconId);
            rv.setImageViewResource(weatherIconBigIds[i], weatherIconId);

            String temp = getString(R.string.degrees, WeatherResources.INSTANCE.parseTemperature(day.temperature));
            rv.setTextViewText(temperatureSmallIds[i], temp);
            rv.setTextViewText(temperatureBigIds[i], temp);

            String rainfall = getString(R.string.rain_mm, day.precip);
            rv.setTextViewText(rainfallIds[i], rainfall);

            String sunPercentage = getString(R.string.probability, day.sunPercentage);
            rv.setTextViewText(sunIds[i], sunPercentage);

            // A missing direction, or one windDirectionResId maps to 0, leaves the wind text empty
            // instead of calling getString(0).
            int windDirectionResId = 0;
            if (day.windDirection != null) {
                windDirectionResId = WeatherResources.windDirectionResId(day.windDirection);
            }
            rv.setTextViewText(windIds[i], windDirectionResId != 0 ? getString(windDirectionResId) : "");

            rv.setInt(forecastIds[i], "setBackgroundColor", dayPartColors[i]);

            // Runs once per column with the same value, so the name is only set when at least one
            // daypart exists.
            rv.setTextViewText(R.id.location_name, data.geo.name);
        }

        // When no splash is active, the strip turns grey with the no-data text and the rain
        // indicator is left unchanged.
        if (!data.splash.splashActive) {
            // Grey background.
            rv.setInt(R.id.widget_alarm, "setBackgroundResource", R.color.wind_tint_gray);
            rv.setTextViewText(R.id.rain_prediction_text, getString(R.string.widget_no_data, ""));
        } else {
            rv.setInt(R.id.widget_alarm, "setBackgroundResource", R.color.colorPrimary);
            rv.setTextViewText(R.id.rain_prediction_text, data.splash.text);
            // The colour string picks the indicator: "orange" gives light rain, "red" gives severe
            // rain, and anything else, including null, gives no rain.
            rv.setImageViewResource(R.id.rain_indicator, "orange".equals(data.splash.color) ? R.drawable.widget_light_rain : "red".equals(data.splash.color) ? R.drawable.widget_severe_rain : R.drawable.widget_no_rain);
        }

    }

    /**
     * Only records the exception; it never throws, so callers return on their own after calling
     * it.
     */
    private void throwOrLog(IllegalStateException e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    /**
     * Uses the last cached fix, not a new one. A failed task or a null fix (no cached position) is
     * only logged, and the widgets keep whatever location the store already holds.
     */
    private void updateCurrentLocation(final Intent intent) {
        FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(context);
        Logger.debug("Get location...");
        // The listener runs at some later point, independent of the widget task queued in
        // updateWidgets, so the first draw may use the previous location. A change triggers a
        // second draw below.
        locationClient.getLastLocation().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                final Location location = task.getResult();
                if (location != null) {
                    Logger.debug("Get location: " + location.toString());
                    final CurrentLocationStore store = new CurrentLocationStore(context);
                    LocationByLatLonSearchRequest request = new LocationByLatLonSearchRequest(location, new Response.Listener<JaldaViaLocation>() {
                        @Override
                        public void onResponse(JaldaViaLocation resolvedLocation) {
                            resolvedLocation.location = location;
                            // Read before setSelectedLocation so that "was anything stored"
                            // reflects the state prior to this result.
                            JaldaViaLocation before = store.readSavedLocation();
                            resolvedLocation.latitude = location.getLatitude();
                            resolvedLocation.longitude = location.getLongitude();
                            // Widgets are redrawn only when a location was already stored and the
                            // newly resolved id differs from the selected one (or none is selected),
                            // after the store is updated.
                            if (before == null || store.readSelectedLocation() != null && resolvedLocation.id.equals(store.readSelectedLocation().id)) {
                                store.setSelectedLocation(resolvedLocation);
                            } else {
                                store.setSelectedLocation(resolvedLocation);
                                // Passes the original intent on, so a refresh of one widget
                                // redraws only that widget again. The new instance is needed
                                // because this instance's executor has already been shut down.
                                new WidgetUpdater(context).updateWidgets(intent);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError e) {
                            Logger.error(e);
                        }
                    });

                    GlobalRequestQueue.get().add(request);
                } else {
                    Logger.debug("Failed to get location: " + task.getException());
                }
            } else {
                Logger.debug("Failed to get location: " + task.getException());
            }
        });
    }

    /**
     * Runs on the executor thread and draws widgets one after another. Each one blocks on its own
     * network fetch, plus the 2 s pause for refresh requests.
     */
    private void updateWidget(AppWidgetManager appWidgetManager, ArrayList<Integer> widgets, boolean isRefreshRequest) {
        // A widget that fails is recorded and the rest are still drawn.
        for (int appWidgetId : widgets) {
            try {
                updateWidget(appWidgetManager, appWidgetId, isRefreshRequest);
            } catch (Throwable e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Order matters: the spinner is pushed first, then data is fetched, then the filled views and
     * click handlers are pushed in a final updateAppWidget.
     */
    private void updateWidget(AppWidgetManager appWidgetManager, int appWidgetId, boolean isRefreshRequest) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            int columns = 0, rows = 0;

            // Sizes come from the widget options in dp. A missing key reads as 0, which yields no
            // columns and no rows.
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            if (minWidth >= 170) columns++; // 2 columns visible
            if (minWidth >= 220) columns++; // 3 columns visible
            if (minWidth >= 300) columns++; // 4 columns visible
            // Thresholds 40, 110 and 150 give rows 1, 2 or 3. For example, a height of 120 gives
            // rows 2.
            if (minHeight >= 40) rows++;
            if (minHeight >= 110) rows++;
            if (minHeight >= 150) rows++;

            String appWidgetIdString = Integer.toString(appWidgetId);
            SharedPreferences prefs = context.getSharedPreferences(WIDGET_SHARED_PREFS, Context.MODE_PRIVATE);
            // A widget with no stored entry reads as null and is recorded below without being
            // drawn.
            String locationId = prefs.getString(appWidgetIdString, null);
            FirebaseCrashlytics.getInstance().log("Widget " + appWidgetIdString + " => location " + locationId);
            boolean isCurrentLocation = CURRENT_LOCATION.equals(locationId);
            if (isCurrentLocation) {
                final CurrentLocationStore store = new CurrentLocationStore(context);
                final JaldaViaLocation location;
                // With no fixed location, the saved (resolved) location is used; otherwise the
                // selected one is used.
                if (!store.isFixedLocationUsed()) {
                    location = store.readSavedLocation();
                } else {
                    location = store.readSelectedLocation();
                }
                if (location == null) {
                    throwOrLog(new IllegalStateException("location is unknown"));
                    return;
                }
                locationId = location.id;
            }

            if (locationId == null) {
                IllegalStateException illegalStateException = new IllegalStateException("No location found for id " + appWidgetId);
                FirebaseCrashlytics.getInstance().recordException(illegalStateException);
                return;
            }

            // columns becomes buildLayout's forecasts argument, so it sets how many forecast slots
            // are visible.
            final RemoteViews rv = buildLayout(context, columns, rows, isCurrentLocation);
            rv.setViewVisibility(R.id.refresh, View.GONE);
            rv.setViewVisibility(R.id.widget_updating, View.VISIBLE);
            appWidgetManager.updateAppWidget(appWidgetId, rv);

            // Blocking call; see fetchLocationData. It returns null on any failure.
            final LocationData data = fetchLocationData(locationId);

            // Update will show spinner for at least [MINIMUM_DELAY_SHOW_SPINNER_FOR_USER]ms for best UX.
            if (isRefreshRequest) {
                try {
                    Thread.sleep(MINIMUM_DELAY_SHOW_SPINNER_FOR_USER);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            rv.setViewVisibility(R.id.widget_updating, View.GONE);
            rv.setViewVisibility(R.id.refresh, View.VISIBLE);
            appWidgetManager.updateAppWidget(appWidgetId, rv);

            // Missing data still leaves a drawn widget with working buttons. The toast is posted
            // to the main looper because this code runs on an executor thread.
            if (data == null || data.obs == null || data.daypart == null) {
                throwOrLog(new IllegalStateException("no data for " + locationId));
                if (isRefreshRequest) {
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, context.getString(R.string.temporary_not_available), Toast.LENGTH_LONG).show());
                }
                rv.setTextViewText(R.id.location_name, getString(R.string.temporary_not_available));
            } else {
                setupUiWithData(locationId, rv, data);
            }

            PackageManager packageManager = context.getPackageManager();
            final String packageName = context.getPackageName();
            Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
            // The place extra is the fetched place when data exists, replaced by the
            // CURRENT_LOCATION marker for current-location widgets. It stays null if the fetch
            // failed on a fixed-place widget.
            JaldaViaLocation location = null;
            if (data != null) location = new JaldaViaLocation(data.geo);
            if (isCurrentLocation) location = JaldaViaLocation.CURRENT_LOCATION;
            launchIntent.putExtra("location", location);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // A timestamp action makes this intent differ from earlier ones, so request code 0
            // does not reuse an older pending intent.
            launchIntent.setAction(Long.toString(System.currentTimeMillis()));
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            rv.setOnClickPendingIntent(R.id.day_part_container, pendingIntent);

            launchIntent = new Intent(context, EditFavoritesActivity.class);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            launchIntent.setAction(Long.toString(System.currentTimeMillis()));
            launchIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // FLAG_CANCEL_CURRENT replaces any matching pending intent, so the edit screen
            // receives this widget's id.
            pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
            rv.setOnClickPendingIntent(R.id.location_name, pendingIntent);

            launchIntent = packageManager.getLaunchIntentForPackage(packageName);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The widget id as request code keeps one pending intent, with its own place, per widget.
            launchIntent.setAction("com.jaldavia.app.SPLASH_ALARM");
            launchIntent.putExtra("location", location);
            launchIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            pendingIntent = PendingIntent.getActivity(context, appWidgetId, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            rv.setOnClickPendingIntent(R.id.widget_alarm, pendingIntent);

            // Refresh button asks for a refresh of this widget only.
            Intent refreshIntent = new Intent(context, RefreshWidgetsBroadcastReceiver.class);
            // This action is what updateWidgets checks to set isRefreshRequest and to read the
            // single widget id.
            refreshIntent.setAction("ACTION_JALDAVIA_REFRESH_WIDGETS");
            refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // The widget id as request code keeps each widget's refresh intent distinct, since the
            // action string is the same for all of them.
            pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, refreshIntent, PendingIntent.FLAG_IMMUTABLE);
            rv.setOnClickPendingIntent(R.id.refresh, pendingIntent);

            // This last push carries both the filled data and all click handlers; the earlier
            // pushes had neither.
            appWidgetManager.updateAppWidget(appWidgetId, rv);
    }

    /**
     * Entry point. Each instance serves one call, because the executor is shut down at the end.
     * Any exception thrown synchronously here is recorded rather than passed on to the caller.
     */
    public void updateWidgets(final Intent intent) {
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            final String intentAction = intent.getAction();
            final boolean isRefreshRequest = (intentAction != null && intentAction.equals("ACTION_JALDAVIA_REFRESH_WIDGETS"));
            final ArrayList<Integer> widgets;
            if (!isRefreshRequest) {
                // Update all widgets.
                widgets = WidgetUpdater.getWidgetIds(context, appWidgetManager);
            } else {
                // Refresh request only from widget with id [appWidgetId].
                int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                // A missing extra yields INVALID_APPWIDGET_ID, which is still added, so the empty
                // check below does not catch it.
                widgets = new ArrayList<>(1);
                widgets.add(appWidgetId);
            }

            if (widgets.isEmpty()) {
                Logger.debug("No widgets to update");
                return;
            }
            Logger.debug("Updating widgets: " + widgets.size() + " widgets");
            Logger.debug("id's of widgets: %s", widgets.toString());

            // Start location update
            boolean haswidgetsWithCurrentLocation = false;
            // Stops at the first widget bound to CURRENT_LOCATION, since one is enough to start
            // the lookup.
            for (int appWidgetId : widgets) {
                String appWidgetIdString = Integer.toString(appWidgetId);
                SharedPreferences prefs = context.getSharedPreferences(WIDGET_SHARED_PREFS, Context.MODE_PRIVATE);
                String locationId = prefs.getString(appWidgetIdString, null);
                boolean isCurrentLocation = CURRENT_LOCATION.equals(locationId);
                if (isCurrentLocation) {
                    haswidgetsWithCurrentLocation = true;
                    break;
                }
            }

            Logger.debug("haswidgetsWithCurrentLocation: " + haswidgetsWithCurrentLocation);
            if (haswidgetsWithCurrentLocation) updateCurrentLocation(intent);

            // The whole list is drawn by one task, so only one of the four pool threads is used.
            executorService.execute(() -> updateWidget(appWidgetManager, widgets, isRefreshRequest));
            // the pool ends once the queued update has run
            executorService.shutdown();
        } catch (Throwable e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
