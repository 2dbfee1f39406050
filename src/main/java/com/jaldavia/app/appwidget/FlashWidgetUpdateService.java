/*
 * Background job that refreshes the flash widgets. It downloads the list of recent flashes once,
 * then for each widget works out the widget's place and the distance in kilometres to the nearest
 * flash. It redraws the widget with a layout chosen by that distance. update enqueues the job, and
 * onHandleWork runs it on the job's worker thread. The per-widget place comes from private
 * preferences written by WidgetConfigurationActivity, falling back to the saved current location.
 */
package com.jaldavia.app.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.JobIntentService;

import com.android.volley.toolbox.RequestFuture;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jaldavia.app.api.FlashRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.Flash;
import com.jaldavia.app.model.FlashResponse;

import app.weather.CurrentLocationStore;
import app.weather.WeatherUnits;

import com.google.gson.Gson;

import java.util.List;

import nl.weerplaza.app.R;

public class FlashWidgetUpdateService extends JobIntentService
{
	/**
	 * JobIntentService job id; it must be the same on every enqueue of this class and differ from
	 * the splash job's 1003.
	 */
	private static final int FLASHWIDGET_JOB_ID = 1004;

	private static final String TAG = "FlashWidgetUpdate";

	/**
	 * Returns -1 when there is no place, otherwise the smallest Location.distanceBetween result in
	 * metres divided by 1000; a nearest flash 12,500 m away gives 12.5. getFlashData never hands
	 * over an empty list, so Float.MAX_VALUE is not returned.
	 */
	private float getClosestFlash (List<Flash> flashes, JaldaViaLocation location)
	{
		if (location == null)
		{
			Log.w(TAG, "No known location");
			return -1;
		}

		float minDistance = Float.MAX_VALUE;
		for (Flash flash : flashes)
		{
			float[] results = new float[1];
			Location.distanceBetween(location.latitude, location.longitude, flash.latitude, flash.longitude, results);
			if (results[0] < minDistance)
			{
				minDistance = results[0];
			}
		}

		return minDistance / 1000;
	}

	/**
	 * Blocks on the Volley future until the flash request answers, so it must run off the main
	 * thread. A failed request and an empty or missing flash list both give null.
	 */
	private List<Flash> getFlashData ()
	{
		RequestFuture<FlashResponse> future = RequestFuture.newFuture();
		FlashRequest request = new FlashRequest(0, future, future);
		GlobalRequestQueue.get().add(request);
		FlashResponse response;
		try
		{
			response = future.get();
		}
		catch (Exception e)
		{
			Log.e(TAG, "Error refreshing widget", e);
			return null;
		}
		return response.flashes != null && !response.flashes.isEmpty() ? response.flashes : null;
	}

	public static void update (Context context)
	{
		try
		{
			// An empty Intent is enough because onHandleWork ignores its contents and rebuilds
			// every widget.
			JobIntentService.enqueueWork(context, FlashWidgetUpdateService.class, FLASHWIDGET_JOB_ID, new Intent());
		}
		catch (Throwable exception)
		{
			FirebaseCrashlytics.getInstance().recordException(exception);
		}
	}

	/**
	 * Layout by distance in km: negative (no place) or over 30 gives widget_flash_safe, up to 10
	 * gives widget_flash_danger, and above 10 up to 30 gives widget_flash_warning; 25 km picks the
	 * warning layout.
	 */
	private void updateWidget (int appWidgetId, float closest, JaldaViaLocation location)
	{
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

		int layoutId;
		if (closest < 0)
		{
			layoutId = R.layout.widget_flash_safe;
		}
		else if (closest <= 10)
		{
			layoutId = R.layout.widget_flash_danger;
		}
		else if (closest <= 30)
		{
			layoutId = R.layout.widget_flash_warning;
		}
		else
		{
			layoutId = R.layout.widget_flash_safe;
		}

		double distance = WeatherUnits.distanceUnit.kmToUnit(closest);
		RemoteViews widgetView = new RemoteViews(getPackageName(), layoutId);
		if (location != null)
		{
			widgetView.setTextViewText(R.id.location, location.name);
		}
		widgetView.setTextViewText(R.id.alert_text, closest > -1 ? getString(R.string.flash_distance_widget, distance, getString(WeatherUnits.distanceUnit.getKmUnitResId())) :
				getString(R.string.no_flash_detected));

		Intent intent = new Intent();
		intent.setPackage(getPackageName());
		intent.setAction("com.jaldavia.app.FLASH_ALARM");
		intent.putExtra("location", location);
		// The request code is offset by the widget id so each widget gets its own PendingIntent,
		// and FLAG_CANCEL_CURRENT replaces the old one so the location extra is up to date.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, appWidgetId + 4001, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);

		widgetView.setOnClickPendingIntent(R.id.flash_button, pendingIntent);

		appWidgetManager.updateAppWidget(appWidgetId, widgetView);
	}

	@Override
	protected void onHandleWork (Intent intent)
	{
		try
		{
			SharedPreferences preferences = getSharedPreferences(FlashWidgetProvider.class.getName(),
					Context.MODE_PRIVATE);
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
			List<Flash> flashData = getFlashData();
			if (flashData == null)
			{
				// Without flash data no widget is touched, so each keeps showing its last state.
				return;
			}

			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this,
					FlashWidgetProvider.class));
			JaldaViaLocation location;
			Gson gson = new Gson();
			for (int appWidgetId : appWidgetIds)
			{
				// Default is always the current location
				boolean hasCurrentLocation = false;
				String locationJson = preferences.getString(String.valueOf(appWidgetId), null);
				if (locationJson != null)
				{
					location = gson.fromJson(locationJson, JaldaViaLocation.class);
					if ("current".equals(location.id))
					{
						hasCurrentLocation = true;
						location = CurrentLocationStore.getSavedLocation(this);
					}
				}
				else
				{
					location = CurrentLocationStore.getSavedLocation(this);
				}

				float closestFlash = getClosestFlash(flashData, location);

				// The stored entry said "current", so the freshly loaded current place is
				// re-marked that way before it goes into the click intent.
				if (hasCurrentLocation && location != null)
				{
					location.id = "current";
				}

				updateWidget(appWidgetId, closestFlash, location);
			}
		}
		catch (Throwable exception)
		{
			FirebaseCrashlytics.getInstance().recordException(exception);
		}
	}
}
