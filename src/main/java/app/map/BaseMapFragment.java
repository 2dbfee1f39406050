/*
 * Abstract map screen that hosts a child map fragment, draws two cached 512px tile layers over an
 * empty base map, and leaves data loading, titles and ad targeting to subclasses. onCreateView
 * binds the views. onActivityCreated then restores the preferred zoom and the selected location
 * and starts the async map. onMapReady installs the layers and camera listeners before the first
 * refresh. Each camera idle updates the region mode, the per-area zoom limit published through
 * zoomSubject, and the locate button. Resume and stop form a cycle: resume clears ads, listens for
 * subscription state and refreshes when a minute has passed or the location changed, and stop
 * saves the zoom and the stop time.
 */
package app.map;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import subscription.SubscriptionManager;
import subscription.SubscriptionState;

import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.jaldavia.app.ads.Ads;
import com.jaldavia.app.api.WeatherDataRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.Splash;
import com.jaldavia.app.views.settings.EditFavoritesActivity;

import app.databinding.GoogleMapsBinding;
import app.databinding.InfoButtonBinding;

import rx.subjects.BehaviorSubject;

import maps.MapController;
import maps.MapHostFragment;
import maps.MapReadyListener;
import maps.MapTileOverlayOptions;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import nl.weerplaza.app.R;
import weather.ActivityTracker;
import app.weather.AnalyticsTracker;
import app.weather.CurrentLocationStore;
import logging.Logger;
import de.greenrobot.event.EventBus;
import com.jaldavia.app.views.settings.SettingsActivity;
import status.StatusMessage;

public abstract class BaseMapFragment extends Fragment implements MapReadyListener, SubscriptionManager.SubscriptionStateListener {
	public static final LatLng BENELUX_SOUTH_WEST = new LatLng(48.89527777777778d, 0.0d);
	public static final LatLng BENELUX_NORTH_EAST = new LatLng(55.97361111111111d, 10.856388888888889d);
	public static final LatLng EUROPE_SOUTH_WEST = new LatLng(21.81d, -57.0d);
	public static final LatLng EUROPE_NORTH_EAST = new LatLng(70.45d, 60.84d);
	/**
	 * Publishes the maximum zoom that applies at the camera center; as an RxJava BehaviorSubject
	 * it replays the latest value to new subscribers.
	 */
	public final BehaviorSubject<Integer> zoomSubject = BehaviorSubject.create();
	protected ImageView headerImage;
	protected TextView headerSubtitle;
	protected TextView headerTitle;
	protected View mapPlaceholder;
	protected Button favoritesButton;
	protected ProgressBar progressBar;
	protected FrameLayout mapContainer;
	protected ViewGroup adContainer;
	protected ImageButton locateButton;
	protected MapController googleMap;
	/**
	 * Zoom the user last settled on while the fragment was visible; it is persisted under
	 * "preferred_zoom_level" on stop and given to any location whose zoom level is 0.
	 */
	protected float preferredZoomLevel = 7.0f;
	protected MapHostFragment mapFragment;
	protected CurrentLocationStore locationManager;
	/**
	 * Default zoom range used outside every custom area and replaced by loadZoomAreas; currentZoom
	 * holds the minimum zoom of the area that last matched the camera center.
	 */
	protected int minZoom;
	protected int maxZoom;
	protected int currentZoom;
	protected String contentType;
	protected String secondaryType;
	/**
	 * Camera idle handling and full map opacity apply only while this is 2, the value the
	 * constructor sets.
	 */
	protected int viewState;
	protected CheckBox checkBox;
	protected AppCompatActivity activity;
	/**
	 * Custom zoom areas in metadata order; the first one whose bounds contain the camera center
	 * wins.
	 */
	List<ZoomArea> zoomAreas = new ArrayList<>();
	/**
	 * Corners of the current radar region, switched between the Benelux and Europe constants by
	 * setEuropeMode and used by the viewport overlap test.
	 */
	public LatLng southWest;
	public LatLng northEast;
	public Toolbar toolbar;
	/**
	 * Handle passed to the Ads inflate, pause, resume and destroy calls, so that each of them acts
	 * on this fragment's ads.
	 */
	protected byte[] adSession;
	/**
	 * Id of the location last loaded; refreshIfNeeded treats a different current id as a new
	 * location, forcing a reload and resetting the zoom to 7.
	 */
	private String lastLocationId;
	private boolean inEurope;
	/**
	 * Becomes true two seconds after each resume and is passed on to every status message.
	 */
	private boolean isDelayElapsed;
	/**
	 * Time of the last stop; onActivityResult resets it to 0 so that isRefreshDue is true on the
	 * next check.
	 */
	private long lastStopTimeMillis;
	private SharedPreferences preferences;
	private ImageButton settingsButton;
	private GoogleMapsBinding binding;
	/**
	 * Last maximum zoom sent on zoomSubject, kept so that an unchanged value is not sent again.
	 */
	private int appliedZoomLevel;
	/**
	 * True while the regional HD radar is shown; updateRegionMode flips it, and each flip shows a
	 * status message and calls onRegionChanged.
	 */
	protected boolean isRegionalView;

	public BaseMapFragment() {
		inEurope = false;
		isDelayElapsed = false;
		lastStopTimeMillis = 0L;
		southWest = BENELUX_SOUTH_WEST;
		northEast = BENELUX_NORTH_EAST;
		contentType = "forecast";
		secondaryType = null;
		viewState = 2;
		isRegionalView = true;
		minZoom = 0;
		maxZoom = 7;
		currentZoom = 0;
		adSession = new byte[0];
	}

	/**
	 * Unlike getCurrentLocation, returns null when nothing is selected and leaves the zoom level
	 * as it is; only the "current" id is swapped for the saved location.
	 */
	private JaldaViaLocation getResolvedLocation() {
		JaldaViaLocation loc = locationManager.readSelectedLocation();
		if (loc != null && "current".equals(loc.id)) {
			return locationManager.readSavedLocation();
		}
		return loc;
	}

	private void configurePaints() {
		Paint textPaint = new Paint();
		textPaint.setColor(ContextCompat.getColor(activity, android.R.color.white));
		textPaint.setTextSize(40f);
		Paint bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setFilterBitmap(true);
		bitmapPaint.setDither(true);
	}

	private void onLocateClick(View view) {
		refreshLocation(false);
	}

	/**
	 * Passes the ad container's present height to subclasses through onMapHeightChanged.
	 */
	private void onLayoutChanged() {
		onMapHeightChanged(adContainer.getHeight());
	}

	private void onSettingsClick(View v) {
		openSettings();
	}

	private void onMapPlaceholderClick(View v) {
		forceRefresh();
	}

	private void onFavoritesClick(View v) {
		openFavorites();
	}

	private void onAdParamsReady(Context context, Map<String, String> params) {
		showAd(context, params);
	}

	private static void logRequestError(VolleyError error) {
		Logger.warn(error.toString());
	}

	/**
	 * Adds a banner only when the container is empty, so parameters that arrive after an ad was
	 * added don't stack a second one. The container stays hidden until the listener reports a
	 * loaded ad, and both outcomes report the height again.
	 */
	private void showAd(Context context, Map<String, String> params) {
		if (isAdded() && adContainer.getChildCount() == 0) {
			// params is null when requestWeatherData had no location, so the request then carries
			// no extra targeting.
			View adView = Ads.inflateAdView(activity, Ads.createAdRequestWithoutContentUrl(context, getAdTargetZone(), null, params), adContainer, getString(getAdLabelResId()), adSession, new AdListener() {
				public void onAdFailedToLoad(@NonNull LoadAdError errorCode) {
					super.onAdFailedToLoad(errorCode);
					Logger.warn("Failed to load ad");
					adContainer.setVisibility(View.GONE);
					scheduleLayoutUpdate();
				}

				public void onAdLoaded() {
					adContainer.setVisibility(View.VISIBLE);
					scheduleLayoutUpdate();
				}
			}, new Rect());
			adContainer.addView(adView);
		}
	}

	/**
	 * Only a location with a known country code other than NL or BE counts as outside, and never
	 * while Europe mode is on; with no location the answer is false.
	 */
	private boolean isLocationOutsideBenelux() {
		JaldaViaLocation loc = getCurrentLocation();
		if (loc == null) {
			return false;
		}
		return !inEurope && loc.countryCode != null && !(loc.countryCode.equals("NL") || loc.countryCode.equals("BE"));
	}

	/**
	 * Example: a stop at t and a check at t+61 s gives 61000 > 60000, so a refresh is due; at
	 * exactly 60 s it is not.
	 */
	private boolean isRefreshDue() {
		return System.currentTimeMillis() - lastStopTimeMillis > TimeUnit.SECONDS.toMillis(60);
	}

	private void scheduleLayoutUpdate() {
		// Posting delays the height read to a later message on the UI thread, after the visibility
		// change has been requested.
		adContainer.post(() -> onLayoutChanged());
	}

	/**
	 * The analytics event is logged only while an activity is attached, but settings are started
	 * either way.
	 */
	private void openSettings() {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			AnalyticsTracker.INSTANCE.logEvent("settings");
		}

		startActivity(new Intent(this.activity, SettingsActivity.class));
	}

	private void clearAds() {
		adContainer.removeAllViews();
		adContainer.setVisibility(View.GONE);
		scheduleLayoutUpdate();
	}

	/**
	 * Records the id being loaded so that refreshIfNeeded can spot a later change; without a
	 * location nothing loads.
	 */
	private void refreshLocation(boolean force) {
		if (getCurrentLocation() == null) {
			return;
		}
		lastLocationId = getCurrentLocation().id;
		loadData(force);
	}

	/**
	 * Creates and attaches the map host once per fragment instance. commitAllowingStateLoss lets
	 * the add go through even after state was saved, and getMapAsync later calls onMapReady.
	 */
	private void initMapFragment() {
		FragmentManager manager = getChildFragmentManager();
		if (mapFragment == null) {
			mapFragment = MapHostFragment.newInstance();
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.add(R.id.map_container, mapFragment);
			transaction.commitAllowingStateLoss();
			mapFragment.getMapAsync(this);
		}
	}

	/**
	 * Skipped while a banner is present or when the fragment has no context. Without a location
	 * the ad is requested at once; otherwise a weather request for the location id supplies the
	 * targeting parameters, and a failed request is only logged, so no ad is shown.
	 */
	private void requestWeatherData(JaldaViaLocation location) {
		Context context = getContext();
		if (adContainer.getChildCount() == 0 && context != null) {
			if (location == null) {
				showAd(context, null);
			} else {
				WeatherDataRequest request = new WeatherDataRequest(location.id,
						params -> onAdParamsReady(context, params),
						error -> logRequestError(error));
				GlobalRequestQueue.get().add(request);
			}
		}
	}

	/**
	 * Outside the Benelux the regional view is switched off once, and the viewport is not checked.
	 * Otherwise the mode follows the overlap: regional at 40 percent overlap flips to
	 * non-regional, shows the message and notifies the subclass, and 70 percent flips it back.
	 */
	private void updateRegionMode() {
		if (isLocationOutsideBenelux()) {
			if (isRegionalView) {
				isRegionalView = false;
				showRegionSwitchMessage();
				onRegionChanged(this.isRegionalView);
			}

			return;
		}

		boolean isInsideRegion = isViewportMostlyInRegion();
		if (isRegionalView != isInsideRegion) {
			isRegionalView = !isRegionalView;
			showRegionSwitchMessage();
			onRegionChanged(isRegionalView);
		}
	}

	/**
	 * Overridable, so a subclass can measure the locate-button distance from a point other than
	 * the camera target.
	 */
	protected LatLng getCameraCenter(MapController googleMap) {
		return googleMap.getCameraPosition().target;
	}

	/**
	 * Falls back to the saved location when nothing is selected or the current-location marker is
	 * selected. A zoom level of 0 on the result is replaced by preferredZoomLevel, written into
	 * the very object the store returned.
	 */
	@Nullable
	public JaldaViaLocation getCurrentLocation() {
		if (locationManager == null) {
			return null;
		}

		JaldaViaLocation location = locationManager.readSelectedLocation();
		if (location == null || location.id.equals(JaldaViaLocation.CURRENT_LOCATION.id)) {
			location = locationManager.readSavedLocation();
		}

		if (location != null && location.zoomLevel == 0) {
			location.zoomLevel = preferredZoomLevel;
		}

		return location;
	}

	protected abstract String getTitle();

	protected void reloadData() {
		loadData(true);
	}

	public abstract void loadData(boolean forceRefresh);

	/**
	 * Also true before onActivityCreated has created the store.
	 */
	protected boolean isCurrentLocation() {
		if (locationManager == null) {
			return true;
		}
		JaldaViaLocation loc = locationManager.readSelectedLocation();
		return loc == null || loc.id.equals(JaldaViaLocation.CURRENT_LOCATION.id);

	}

	protected abstract void onLocationUpdated();

	protected void onMapHeightChanged(int height) {
	}

	public void openFavorites() {
		startActivityForResult(new Intent(activity, EditFavoritesActivity.class), 1);
	}

	protected abstract void onRegionChanged(boolean isRegional);

	protected abstract void onCameraMoveStarted();

	protected abstract void onCameraIdle();

	/**
	 * Called once for each new map, after the base layers and camera listeners are set and before
	 * the first refresh.
	 */
	protected void onMapAvailable(MapController map) {
	}

	public void forceRefresh() {
		refreshLocation(true);
	}

	/**
	 * Runs setup only for a map it hasn't stored yet. Setup hides the placeholder, turns off
	 * toolbar and compass, caps zoom at 13, swaps the built-in map for two cached tile layers and
	 * wires the camera listeners. It then lets subclasses add layers before refreshIfNeeded.
	 */
	@Override
	public void onMapReady(final MapController googleMap) {
		if (this.googleMap != googleMap) {
			this.googleMap = googleMap;
			progressBar.setIndeterminate(true);
			mapPlaceholder.setVisibility(View.INVISIBLE);
			MapTileOverlayOptions options;
			CachingTileProvider tileProvider;
			googleMap.getUiSettings().setMapToolbarEnabled(false);
			googleMap.getUiSettings().setCompassEnabled(false);
			googleMap.setMaxZoomPreference(13.0f);
			// MAP_TYPE_NONE drops the built-in base map, so only the tile overlays below are
			// drawn.
			googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
			String baseLayerUrl = "https://tiles.example/styles/base-layer/%d/%d/%d.png";
			// Tiles are fetched at 256px and merged into 512px tiles by the cache; the URL
			// template takes zoom, x and y in that order.
			tileProvider = new CachingTileProvider(getContext(), new UrlTileProvider(256, 256) {
				@Override
				public synchronized URL getTileUrl(int x, int y, int z) {
					try {
						String formattedUrl = String.format(Locale.US, baseLayerUrl, z, x, y);
						return new URL(formattedUrl);
					} catch (MalformedURLException e) {
						Logger.error(e);
						// A null URL tells UrlTileProvider there is no tile at this position.
						return null;
					}
				}
			}, "map");

			options = new MapTileOverlayOptions().tileProvider(tileProvider);
			// zIndex 0 keeps this base layer under the overlay at zIndex 2.
			options.zIndex(0);
			options.fadeIn(false);
			googleMap.addTileOverlay(options);

			String overlayUrl = "https://tiles.example/styles/b2c-overlay/%d/%d/%d.png";
			tileProvider = new CachingTileProvider(getContext(), new UrlTileProvider(256, 256) {
				@Override
				public synchronized URL getTileUrl(int x, int y, int z) {
					try {
						String formattedUrl = String.format(Locale.US, overlayUrl, z, x, y);
						return new URL(formattedUrl);
					} catch (MalformedURLException e) {
						Logger.error(e);
						return null;
					}
				}
			}, "overlay");

			options = new MapTileOverlayOptions().tileProvider(tileProvider);
			options.zIndex(2);
			options.fadeIn(false);
			googleMap.addTileOverlay(options);

			googleMap.setOnCameraIdleListener(new MapController.CameraIdleListener() {
				@Override
				public void onIdle() {
					// Camera stops are ignored unless the view state is 2.
					if (BaseMapFragment.this.viewState != 2) return;

					BaseMapFragment.this.onCameraIdle();
					BaseMapFragment.this.updateRegionMode();

					LatLng center = googleMap.getCameraPosition().target;
					BaseMapFragment.this.updateZoomForCenter(center);

					// Only a visible fragment records the zoom, so a hidden page can't overwrite
					// the user's choice.
					if (BaseMapFragment.this.getUserVisibleHint()) {
						preferredZoomLevel = googleMap.getCameraPosition().zoom;
					}

					float[] distance = new float[1];
					JaldaViaLocation location = getCurrentLocation();
					if (location == null) {
						return;
					}
					LatLng latLng = location.toLatLng();
					LatLng cameraCenter = getCameraCenter(googleMap);
					// Hides the locate button within 10 km of the location: a center 4 km away
					// gives 4000 < 10000 and GONE, while 25 km away shows it.
					Location.distanceBetween(latLng.latitude, latLng.longitude, cameraCenter.latitude, cameraCenter.longitude, distance);
					BaseMapFragment.this.locateButton.setVisibility(distance[0] < 10000.f ? View.GONE : View.VISIBLE);
				}
			});
			googleMap.setOnCameraMoveStartedListener(new MapController.CameraMoveStartedListener() {
				@Override
				public void onMoveStarted(int reason) {
					BaseMapFragment.this.onCameraMoveStarted();
				}
			});
			onMapAvailable(googleMap);
			refreshIfNeeded();
		}
	}

	/**
	 * Also registers for subscription state, which drives the ads. A new location resets the zoom
	 * to 7 before the forced refresh; a refresh that is only due keeps the saved zoom.
	 */
	protected void refreshIfNeeded() {
		SubscriptionManager.INSTANCE.addSubscriptionStateListener(this);

		boolean isNewLocation = getCurrentLocation() != null && !getCurrentLocation().id.equals(lastLocationId);
		if (isRefreshDue() || isNewLocation) {
			if (isNewLocation) {
				this.preferredZoomLevel = 7.0f;
			}
			forceRefresh();
		}
	}

	/**
	 * Recomputes the region mode at once against the new corners.
	 */
	protected void setEuropeMode(boolean enable) {
		inEurope = enable;
		southWest = enable ? EUROPE_SOUTH_WEST : BENELUX_SOUTH_WEST;
		northEast = enable ? EUROPE_NORTH_EAST : BENELUX_NORTH_EAST;
		updateRegionMode();
	}

	/**
	 * Example: with defaults 0 to 7 and an area around the center set to 3 to 10, currentZoom
	 * becomes 3 and 10 is published if it differs from the last value; leaving the area publishes
	 * 7 again. Only the first matching area in list order counts.
	 */
	protected void updateZoomForCenter(LatLng center) {
		if (this.googleMap == null) return;
		currentZoom = minZoom;
		int appliedZoomLevel = maxZoom;
		for (ZoomArea area : zoomAreas) {
			if (area.bounds.contains(center)) {
				currentZoom = area.minZoom;
				appliedZoomLevel = area.maxZoom;
				Logger.debug("zoom levels switched to: %d - %d (%s)", currentZoom, area.maxZoom, area.name);
				break;
			}
		}
		if (this.appliedZoomLevel != appliedZoomLevel) {
			this.appliedZoomLevel = appliedZoomLevel;
			zoomSubject.onNext(appliedZoomLevel);
		}
	}

	// True when more than 65 percent of the visible viewport lies inside the current radar region.
	protected boolean isViewportMostlyInRegion() {
		if (this.googleMap == null) return isRegionalView; // no viewport yet: the mode stays
		LatLngBounds viewportLatLngBounds = this.googleMap.getProjection().getVisibleRegion().latLngBounds;
		// x == lng, y == lat
		double[] gtmapBounds = new double[]{southWest.longitude, southWest.latitude, northEast.longitude, northEast.latitude};
		double[] viewportBounds = new double[]{viewportLatLngBounds.southwest.longitude, viewportLatLngBounds.southwest.latitude,
				viewportLatLngBounds.northeast.longitude, viewportLatLngBounds.northeast.latitude};

		// Rectangles overlap only when, on both axes, each one's upper edge lies past the other's
		// lower edge; rectangles that only touch give no overlap.
		double areaOverlap = 0;
		if (gtmapBounds[2] > viewportBounds[0] && gtmapBounds[0] < viewportBounds[2]
				&& gtmapBounds[3] > viewportBounds[1] && gtmapBounds[1] < viewportBounds[3]) {
			double xOverlap = Math.min(gtmapBounds[2], viewportBounds[2]) - Math.max(gtmapBounds[0], viewportBounds[0]);
			double yOverlap = Math.min(gtmapBounds[3], viewportBounds[3]) - Math.max(gtmapBounds[1], viewportBounds[1]);
			areaOverlap = xOverlap * yOverlap;
		}

		double areaViewport = (viewportBounds[2] - viewportBounds[0]) * (viewportBounds[3] - viewportBounds[1]);
		// Example: a viewport of 10 by 5 degrees has area 50, and an overlap of 6 by 5 has area
		// 30, so 100 / 50 * 30 gives 60 percent, which returns false.
		double percOverlap = 100 / areaViewport * areaOverlap;

		return percOverlap > 65;
	}

	/**
	 * Subscribers get no ads and the banner is cleared; everyone else gets an ad request for the
	 * resolved location.
	 */
	@Override
	public void onStateChanged(SubscriptionState subscriptionState) {
		boolean isSubscription = subscriptionState == SubscriptionState.SUBSCRIPTION;
		if (!isSubscription) {
			requestWeatherData(getResolvedLocation());
		} else {
			clearAds();
		}
	}

	/**
	 * Picks the message for the mode just entered: HD wording for regional view and world wording
	 * otherwise, each chosen by Europe mode.
	 */
	protected void showRegionSwitchMessage() {
		int hdMessage = inEurope ? R.string.switching_to_europe_hd_radar : R.string.switching_to_benelux_hd_radar;
		int nonHdMessage = inEurope ? R.string.switching_to_world_hd_radar : R.string.switching_to_world_radar;
		showStatusMessage(R.drawable.ic_hd_switch_icon, getString(isRegionalView ? hdMessage : nonHdMessage), 0, false);
	}

	/**
	 * Does nothing once the fragment has no context, since the string can't be resolved.
	 */
	protected void showStatusMessageRes(@DrawableRes int icon, @StringRes int text, int xOffset, boolean rightJustified) {
		Context context = getContext();
		if (context == null) return;
		showStatusMessage(icon, context.getString(text), xOffset, rightJustified);
	}

	protected void showStatusMessage(@DrawableRes int icon, String text, int xOffset, boolean rightJustified) {
		StatusMessage.show(this, icon, text, xOffset, rightJustified, isDelayElapsed);
	}

	/**
	 * Needs the views bound in onCreateView. A location from the launching intent becomes the
	 * selection and is removed from the intent, so it is not applied again. Recording
	 * lastLocationId here for a visible fragment stops refreshIfNeeded from seeing the startup
	 * location as new and resetting the zoom.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		activity = (AppCompatActivity) getActivity();
		preferences = activity.getPreferences(Context.MODE_PRIVATE);
		preferredZoomLevel = preferences.getFloat("preferred_zoom_level", 7.0f);

		locationManager = new CurrentLocationStore(activity);
		locateButton.setOnClickListener((View v) -> onLocateClick(v));

		if (getArguments() != null && getArguments().getBoolean("show_tool_bar", false)) {
			showToolbar();
		}

		settingsButton.setVisibility(View.GONE);

		progressBar.setVisibility(View.GONE);

		JaldaViaLocation location = activity.getIntent().getParcelableExtra("location");
		if (location != null) {
			locationManager.setSelectedLocation(location);
			activity.getIntent().removeExtra("location");
		}

		if (getCurrentLocation() != null && getUserVisibleHint()) {
			lastLocationId = getCurrentLocation().id;
		}

		mapContainer.setAlpha(viewState == 2 ? 1.0f : 0.0f);

		configurePaints();
		initMapFragment();
	}

	/**
	 * Handles only the favorites editor result, request 1. Clearing the stop time and the last id
	 * makes the next refreshIfNeeded reload. Picking the current location stores the marker
	 * itself, while the event still carries the returned location.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			lastStopTimeMillis = 0L;
			lastLocationId = null;
			JaldaViaLocation location = data.getParcelableExtra("location");
			if (data.getBooleanExtra("is_current", false)) {
				locationManager.setSelectedLocation(JaldaViaLocation.CURRENT_LOCATION);
				EventBus.getDefault().post(new LocationChangedEvent(location, true));
			} else {
				locationManager.setSelectedLocation(location);
				EventBus.getDefault().post(new LocationChangedEvent(location, false));
			}

			onLocationUpdated();
		}
	}

	/**
	 * Copies the bound views into protected fields for subclasses and wires the click handlers;
	 * the info header also serves as the map placeholder that forces a refresh.
	 */
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		this.binding = GoogleMapsBinding.inflate(inflater, container, false);

		this.toolbar = this.binding.toolbar;
		this.checkBox = this.binding.playPause;
		this.mapContainer = this.binding.content;
		this.progressBar = this.binding.loadingProgress;
		this.favoritesButton = this.binding.locationButton;
		this.mapPlaceholder = this.binding.infoButton.getRoot();
		InfoButtonBinding infoButtonBinding = this.binding.infoButton;
		this.headerImage = infoButtonBinding.icon;
		this.headerTitle = infoButtonBinding.title;
		this.headerSubtitle = infoButtonBinding.alertText;
		this.adContainer = this.binding.bannerContainer;
		this.locateButton = this.binding.gotoSelectedLocation;

		settingsButton = this.binding.settings;

		settingsButton.setOnClickListener((View v) -> onSettingsClick(v));
		mapPlaceholder.setOnClickListener((View v) -> onMapPlaceholderClick(v));
		favoritesButton.setOnClickListener((View v) -> onFavoritesClick(v));

		return this.binding.getRoot();
	}

	@Override
	public void onDestroy() {
		Ads.destroyAds(adSession);

		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		this.binding = null;
	}

	@Override
	public void onPause() {
		Ads.pauseAds(adSession);

		super.onPause();
	}

	/**
	 * Ads are cleared before refreshIfNeeded registers for subscription state, so any ad request
	 * that follows finds an empty container. Without a network connection a dialog offers only to
	 * close the activity.
	 */
	@Override
	public void onResume() {
		super.onResume();

		clearAds();
		refreshIfNeeded();

		isDelayElapsed = false;
		// Status messages shown within two seconds of resume get the flag as false.
		adContainer.postDelayed(new Runnable() {
			public void run() {
				isDelayElapsed = true;
			}
		}, 2000);
		ActivityTracker.onActivityResumed(activity = (AppCompatActivity) getActivity());
		NetworkInfo activeNetworkInfo = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
			new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
					.setTitle(R.string.no_internet_title)
					.setMessage(getString(R.string.no_internet_message, getString(R.string.app_name)))
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							activity.finish();
						}
					}).show();
		}
		if (googleMap != null) {
			onMapReady(googleMap);
		}

		Ads.resumeAds(adSession);
	}

	@Override
	public void onStop() {
		saveState();
		super.onStop();
	}

	public void showToolbar() {
		this.toolbar.setTitle(getTitle());
		this.toolbar.setVisibility(View.VISIBLE);
	}

	/**
	 * Counterpart to refreshIfNeeded: unregisters the subscription listener, stamps the stop time
	 * used by isRefreshDue, saves the zoom in the background with apply, removes ads and dismisses
	 * any status message.
	 */
	protected void saveState() {
		SubscriptionManager.INSTANCE.removeSubscriptionStateListener(this);
		lastStopTimeMillis = System.currentTimeMillis();
		preferences.edit().putFloat("preferred_zoom_level", preferredZoomLevel).apply();

		clearAds();
		StatusMessage.dismiss();
	}

	/**
	 * Rebuilds the areas from splash metadata; each area's minimum and maximum latitude and
	 * longitude become its bounds.
	 */
	protected void loadZoomAreas(Splash.MetaData metaData) {
		zoomAreas.clear();
		minZoom = metaData.customArea.defaultZoomArea.minZoom;
		maxZoom = metaData.customArea.defaultZoomArea.maxZoom;
		for (Splash.ZoomArea area : metaData.customArea.custom) {
			ZoomArea zoomArea = new ZoomArea();
			zoomArea.name = area.name;
			zoomArea.bounds = new LatLngBounds(
					new LatLng(area.minLat, area.minLon),
					new LatLng(area.maxLat, area.maxLon));
			zoomArea.minZoom = area.minZoom;
			zoomArea.maxZoom = area.maxZoom;
			zoomAreas.add(zoomArea);
		}

		// Recorded as applied, so the next camera idle inside a custom area publishes its zoom again.
		appliedZoomLevel = maxZoom;
		zoomSubject.onNext(maxZoom);
	}

	protected abstract Ads.TargetZone getAdTargetZone();

	@StringRes
	protected abstract int getAdLabelResId();

	/**
	 * Bounds paired with the zoom range that applies while the camera center lies inside them.
	 */
	private class ZoomArea {
		String name;
		LatLngBounds bounds;
		int minZoom;
		int maxZoom;
	}
}
