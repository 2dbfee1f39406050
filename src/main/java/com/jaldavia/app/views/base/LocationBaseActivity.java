/*
 * Base for screens that follow the device position. onCreate posts any cached location on the bus,
 * then runs the location-permission flow. That flow registers LocationUpdateService and observes a
 * LocationLiveData. Each new non-null position posted there starts a lat/lon lookup request tagged
 * with the activity. A successful lookup puts the device coordinates into the returned location,
 * stores it in CurrentLocationStore, refreshes widgets and calls onLocationReady(). Lookups still
 * pending when the activity pauses are cancelled, so onLocationReady() is never called for them.
 */
package com.jaldavia.app.views.base;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.location.LocationLiveData;
import app.weather.CurrentLocationStore;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jaldavia.app.AppConstants;
import com.jaldavia.app.ads.Ads;
import com.jaldavia.app.api.LocationByLatLonSearchRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.appwidget.WidgetUpdater;
import com.jaldavia.app.location.LocationUpdateService;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.util.PermissionUtil;
import com.jaldavia.app.views.settings.SettingsActivity;

import java.util.Locale;

import logging.Logger;

import de.greenrobot.event.EventBus;

public abstract class LocationBaseActivity extends BaseActivity {
	/**
	 * A second PermissionUtil, separate from BaseActivity's permissionUtils. It is created in
	 * onCreate and used for the location and notification requests.
	 */
	PermissionUtil permissionHelper;

	private CurrentLocationStore locationCache;
	/**
	 * Gate for requestLocationPermissions. The method does nothing unless this is set, and it
	 * clears the flag on entry, so each time it is set at most one request follows.
	 */
	private boolean awaitingPermission = false;
	/**
	 * The last position sent for lookup. It is saved and restored across recreation, so an
	 * unchanged position is not looked up again.
	 */
	private Location lastLocation;

	private class LocationCallback implements Response.Listener<JaldaViaLocation> {
		Location location;

		public LocationCallback(Location location) {
			this.location = location;
		}

		@Override
		public void onResponse(JaldaViaLocation onlineLocation) {
			// The server result keeps its id and name, but its coordinates are replaced with the
			// device fix.
			onlineLocation.location = location;
			JaldaViaLocation oldLocation = locationCache.readSavedLocation();
			onlineLocation.latitude = location.getLatitude();
			onlineLocation.longitude = location.getLongitude();
			// saveLocation() posts only when nothing was saved or the place id differs. The cache
			// is still overwritten every time, so moving inside the same place refreshes the
			// stored coordinates without a new post.
			if (oldLocation == null || !(onlineLocation.id.equals(oldLocation.id))) {
				saveLocation(onlineLocation);
			}
			locationCache.setSavedLocation(onlineLocation);
			// Widgets are refreshed from the newly cached location before the subclass is
			// notified.
			new WidgetUpdater(LocationBaseActivity.this).updateWidgets(new Intent());
			onLocationReady();
		}
	}

	private class LocationErrorListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Lookup failures are only logged; onLocationReady() is not called and the cache is
			// left unchanged.
			Logger.error(error);
		}
	}

	private void fetchLocation(Location location) {
		LocationByLatLonSearchRequest request = new LocationByLatLonSearchRequest(location, new LocationCallback(location), new LocationErrorListener());
		// Tagging with the activity lets onPause cancel this request through cancelAll(this).
		request.setMinTtl(7200000L); // 2h
		request.setTag(this);
		GlobalRequestQueue.get().add(request);
	}

	private void requestLocationPermissions() {
		final String[] locationPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
		if (awaitingPermission) {
			awaitingPermission = false;
			final boolean hasPermission = PermissionUtil.hasLocationPermission(this);
			// In this branch hasPermission is false, so the callback reports alreadyHadPermission
			// as false. The else branch reports true. Both branches pass true as
			// hasAlreadyChecked.
			if (!hasPermission) {
				permissionHelper.requestPermissions(locationPermissions, false, () -> {
						onPermissionsGranted(true, hasPermission);
						requestNotificationPermission();
				});
			} else {
				onPermissionsGranted(true, hasPermission);
				requestNotificationPermission();
			}
		}
	}

	private void onLocationChanged(Location location) {
		Logger.debug("onLocationChanged " + location);
		// Null updates are ignored and leave lastLocation unchanged.
		if (location == null) return;
		// A new position triggers a lookup, and is kept and posted on the bus.
		if (!location.equals(lastLocation)) {
			fetchLocation(location);
			lastLocation = location;
			EventBus.getDefault().post(location);
			Ads.setLocation(location);
		}
	}

	private void requestNotificationPermission() {
		// Asks only on API 33 and above, only when notifications are enabled in settings, and only
		// while POST_NOTIFICATIONS is not yet granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && SettingsActivity.areNotificationsEnabled(this)
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
			permissionHelper.requestPermissions(new String[]{ Manifest.permission.POST_NOTIFICATIONS }, false, () -> {
				Logger.debug("Notification permissions granted");
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request code 1000 the activity finishes on any result other than RESULT_OK. For 3000
		// it re-arms the gate and runs the location-permission flow again. All other codes go to
		// the superclass.
		if (requestCode == 1000) {
			if (resultCode != Activity.RESULT_OK) {
				finish();
			}
		} else if (requestCode == 3000) {
			awaitingPermission = true;
			requestLocationPermissions();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.locationCache = new CurrentLocationStore(this);
		// A previously cached location is posted at once, so subscribers have a value before any
		// new fix arrives.
		if (this.locationCache.readSavedLocation() != null) {
			EventBus.getDefault().post(this.locationCache.readSavedLocation());
		}

		// Initialize PermissionUtil for permission requests
		permissionHelper = PermissionUtil.create(this, getActivityResultRegistry());
		permissionHelper.onCreate(this);

		// Arms the gate so the permission flow runs once on creation.
		awaitingPermission = true;
		requestLocationPermissions();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels pending lookups tagged with this activity.
		GlobalRequestQueue.get().cancelAll(this);
	}

	@Override
	protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Uses the same "currentLocation" key that onSaveInstanceState writes.
		lastLocation = savedInstanceState.getParcelable("currentLocation");
	}

	/**
	 * If a language override is set, apply it to the loaded resources.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		final String languageOverride = AppConstants.LANGUAGE_OVERRIDE;
		if (languageOverride != null) {
			final Resources resources = getResources();
			final DisplayMetrics metrics = resources.getDisplayMetrics();
			final Configuration configuration = resources.getConfiguration();
			// Changes the current Configuration in place to the override language and applies it
			// on every resume.
			configuration.locale = new Locale(languageOverride);
			resources.updateConfiguration(configuration, metrics);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("currentLocation", lastLocation);
	}

	protected void startLocationUpdates() {
		// Each call creates a new LiveData and a new observer bound to this activity's lifecycle.
		final LocationLiveData locationLiveData = new LocationLiveData(this);
		locationLiveData.observe(this, location -> onLocationChanged(location));
	}

	/**
	 * Called after a successful lookup, once the cache and widgets have been updated.
	 */
	public abstract void onLocationReady();

	/**
	 * Posts the fresh location on the bus. It is called only when the looked-up place id differs
	 * from the saved one.
	 */
	protected void saveLocation(JaldaViaLocation freshLocation) {
		EventBus.getDefault().post(freshLocation);
	}

	protected void onPermissionsGranted(Boolean hasAlreadyChecked, boolean alreadyHadPermission) {
		// alreadyHadPermission is not read here; updates start only when hasAlreadyChecked is
		// true.
		if (hasAlreadyChecked) {
			LocationUpdateService.Companion.register(this);
			startLocationUpdates();
		}
	}
}
