/*
 * Background job that redraws the precipitation widgets. onHandleWork first maps each widget id to
 * its place, read as Gson JSON from private preferences keyed by widget id or taken from the saved
 * current location. It then fetches a Splash forecast for each place with a blocking Volley
 * request and calls updateWidget. updateWidget renders a FluidPrecipChart off-screen into a
 * bitmap, because RemoteViews cannot host a custom view class. It then fills in the time labels,
 * title and click action.
 */
package com.jaldavia.app.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.core.app.JobIntentService;

import com.android.volley.toolbox.RequestFuture;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jaldavia.app.api.SplashRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.Splash;
import com.jaldavia.app.views.widget.FluidPrecipChart;

import app.weather.CurrentLocationStore;

import com.google.gson.Gson;

import java.util.Map;

import nl.weerplaza.app.R;

public class SplashWidgetUpdateService extends JobIntentService
{

	/**
	 * JobIntentService job id for this class, distinct from the flash job's 1004.
	 */
	private static final int SPLASHWIDGET_JOB_ID = 1003;

	private static final String TAG = "SplashWidgetUpdate";

	/**
	 * Returns null for a missing place or any request failure; blocks the calling worker thread
	 * until the response arrives.
	 */
	private Splash fetchLocationData (JaldaViaLocation location)
	{
		if (location == null)
		{
			return null;
		}

		RequestFuture<Splash> future = RequestFuture.newFuture();
		SplashRequest request = new SplashRequest(location, future, future);
		GlobalRequestQueue.get().add(request);
		try
		{
			return future.get();
		}
		catch (Exception e)
		{
			Log.e(TAG, "Error refreshing widget", e);
			return null;
		}
	}

	public static void update (Context context)
	{
		try
		{
			JobIntentService.enqueueWork(context, SplashWidgetUpdateService.class, SPLASHWIDGET_JOB_ID, new Intent());
		}
		catch (Throwable exception)
		{
			FirebaseCrashlytics.getInstance().recordException(exception);
		}
	}

	/**
	 * Only reached with a non-null place and forecast. An empty or missing precipitation list
	 * leaves the widget unchanged.
	 */
	private void updateWidget (int appWidgetId, JaldaViaLocation location, Splash data)
	{
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

		if (data.precip == null || data.precip.isEmpty())
		{
			Log.w(TAG, "Emtpy data set");
			return;
		}

		AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(appWidgetId);

		RemoteViews widget = new RemoteViews(getPackageName(), R.layout.widget_splash);

		// The chart is laid out off-screen in an inflated copy of the widget layout
		// and then rendered into a bitmap for the RemoteViews.
		LinearLayout parent = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.widget_splash, null, false);

		FluidPrecipChart chart = new FluidPrecipChart(this);
		// The chart takes the widget's minimum width and half of it as height, so a minimum width
		// of 250 px gives a 250 by 125 chart.
		chart.setLayoutParams(new LinearLayout.LayoutParams(info.minWidth, (int) (info.minWidth * 0.5f)));
		chart.setShowNow(false);
		chart.setTextSize(getResources().getDimension(R.dimen.splash_widget_text_size));

		// The inflated layout needs a child at index 1; it is swapped for the chart so the chart
		// is measured inside the real layout.
		parent.removeViewAt(1);
		parent.addView(chart, 1);

		// Three passes are made: an unconstrained measure, one capped at the widget's minimum
		// size, then an exact one at the resulting size. Layout then gives the chart the width and
		// height that createBitmap needs to be positive.
		parent.measure(View.MeasureSpec.makeMeasureSpec(info.minWidth, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(info.minHeight, View.MeasureSpec.UNSPECIFIED));
		parent.measure(View.MeasureSpec.makeMeasureSpec(info.minWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(info.minHeight, View.MeasureSpec.AT_MOST));
		parent.measure(View.MeasureSpec.makeMeasureSpec(parent.getMeasuredWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(parent.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
		parent.layout(0, 0, parent.getMeasuredWidth(), parent.getMeasuredHeight());

		chart.setPrecipitation(data.precip);

		Bitmap preciptBitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas preciptCanvas = new Canvas(preciptBitmap);
		chart.draw(preciptCanvas);

		widget.setImageViewBitmap(R.id.precip_chart, preciptBitmap);

		Intent intent = new Intent();
		intent.setPackage(getPackageName());
		intent.setAction("com.jaldavia.app.SPLASH_ALARM");
		intent.putExtra("location", location);
		// Offsetting the request code by the widget id gives each widget its own PendingIntent;
		// FLAG_CANCEL_CURRENT swaps in the current location extra.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, appWidgetId + 4000, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);

		widget.setOnClickPendingIntent(R.id.precip_chart, pendingIntent);

		widget.setTextViewText(R.id.precip_time_first, data.precip.get(0).getTime());
		// The labels show the first, middle and last sample times; with 25 samples the middle one
		// is index 12.
		widget.setTextViewText(R.id.precip_time_center, data.precip.get(data.precip.size() / 2).getTime());
		widget.setTextViewText(R.id.precip_time_last, data.precip.get(data.precip.size() - 1).getTime());
		widget.setTextViewText(R.id.button_title, location.name);

		appWidgetManager.updateAppWidget(appWidgetId, widget);
	}

	@Override
	protected void onHandleWork (@NonNull Intent intent)
	{
		try
		{
			SharedPreferences preferences = getSharedPreferences(SplashWidgetProvider.class.getName(),
					Context.MODE_PRIVATE);
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, SplashWidgetProvider.class));
			// Places are collected first, so widgets with no known place are dropped before any
			// network work.
			Map<Integer, JaldaViaLocation> locations = new ArrayMap<>(appWidgetIds.length);
			Gson gson = new Gson();
			for (int appWidgetId : appWidgetIds)
			{
				// Default is always the current location
				JaldaViaLocation location = null;
				String locationJson = preferences.getString(String.valueOf(appWidgetId), null);
				if (locationJson != null)
				{
					location = gson.fromJson(locationJson, JaldaViaLocation.class);
				}
				else
				{
					location = CurrentLocationStore.getSavedLocation(this);
				}

				if (location != null)
				{
					locations.put(appWidgetId, location);
				}
			}

			for (Map.Entry<Integer, JaldaViaLocation> entry : locations.entrySet())
			{
				Splash splash;
				JaldaViaLocation jaldaViaLocation = entry.getValue();
				// A widget set to "current" follows the latest saved current place; if none is
				// saved, the fetch returns null and the widget is not redrawn.
				if ("current".equals(jaldaViaLocation.id))
				{
					jaldaViaLocation = CurrentLocationStore.getSavedLocation(this);
					splash = fetchLocationData(jaldaViaLocation);
					if (jaldaViaLocation != null)
					{
						// be sure to save this location as current
						jaldaViaLocation.id = "current";
					}
				}
				else
				{
					splash = fetchLocationData(jaldaViaLocation);
				}

				// A failed fetch leaves that widget with its previous content while the others are
				// still updated.
				if (splash != null)
				{
					updateWidget(entry.getKey(), jaldaViaLocation, splash);
				}
			}
		}
		catch (Throwable exception)
		{
			FirebaseCrashlytics.getInstance().recordException(exception);
		}
	}
}
