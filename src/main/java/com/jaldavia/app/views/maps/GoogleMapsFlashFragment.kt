/*
 * Shows live lightning strikes on a map and colours a header by how far the nearest strike is from
 * the user's location. FlashFeed hands flash lists to the append and replace callbacks set up in
 * onActivityCreated. Appended flashes become timestamped, animated entries on MyFlashOverlay at
 * their screen points, while a replacement list goes to FlashMarkers in one call. Each camera idle
 * sends the visible bounds to the feed, and camera moves shift the overlay by the screen offset of
 * a map point pinned at draw time. A main-looper handler fades the markers every second from
 * onStart until onStop clears it.
 */
package com.jaldavia.app.views.maps

import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.compose.runtime.internal.StabilityInferred
import androidx.preference.PreferenceManager
import app.flash.FlashFeed
import app.map.BaseMapFragment
import app.map.weather.FlashMarkers
import app.map.weather.PrecipOverlay
import app.weather.AnalyticsTracker
import app.weather.WeatherUnits
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.jaldavia.app.AppVersionMigrator
import com.jaldavia.app.ads.Ads
import com.jaldavia.app.model.Flash
import com.jaldavia.app.model.FlashItem
import com.jaldavia.app.views.flash.MyFlashOverlay
import maps.MapController
import logging.Logger
import nl.weerplaza.app.R
import kotlin.math.min

@StabilityInferred(parameters = 0)
class GoogleMapsFlashFragment : BaseMapFragment() {

	/**
	 * Its callbacks are wired in onActivityCreated, it gets bounds in onCameraIdle, and saveState
	 * empties it.
	 */
	private val flashSource = FlashFeed()
	/**
	 * Runs the fade loop and the disconnect message; onStop removes everything posted to it.
	 */
	private val handler = Handler(Looper.getMainLooper())
	/**
	 * Assigned in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
	 */
	private lateinit var flashOverlay: MyFlashOverlay
	private lateinit var radarToggle: CheckBox
	/**
	 * Assigned in onActivityCreated, before the radar toggle listener that calls it is set.
	 */
	private lateinit var overlayDelegate: PrecipOverlay
	/**
	 * Flash from the launching intent, drawn once at the first camera idle and then set back to
	 * null.
	 */
	private var pendingFlash: Flash? = null
	/**
	 * Map coordinate under the screen's top-left corner at the last draw; onMapMoved projects it
	 * back to pixels to get the overlay offset.
	 */
	private var latLngOnMove: LatLng? = null
	private var flashController: FlashMarkers? = null
	/**
	 * Zoom recorded when a camera move starts, so onMapMoved reacts only to zoom changes and not
	 * to plain pans.
	 */
	private var lastZoom: Float = 0F

	/**
	 * Draws nothing if the fragment is not user-visible or the map is null. Overlay points are
	 * taken in the current projection, so the translation is reset to zero and the anchor is taken
	 * again.
	 */
	private fun drawFlashes(flashes: List<FlashItem>, resetAll: Boolean) {
		if (!userVisibleHint) return
		val map = googleMap ?: return
		val projection = map.projection
		latLngOnMove = projection.fromScreenLocation(Point(0, 0))
		flashOverlay.displayTranslation = Point(0, 0)
		// A replacement list goes to the markers; otherwise each flash becomes an overlay entry
		// stamped with the current time.
		if (resetAll) {
			flashController?.updateAll(flashes)
			Logger.instance.debug("Flashes from history: %d", flashes.size)
		} else {
			val result = ArrayList<MyFlashOverlay.FlashInfo>(flashes.size)
			for (flash in flashes) {
				val point = projection.toScreenLocation(flash.latLng)
				result.add(MyFlashOverlay.FlashInfo(point, flash, System.currentTimeMillis()))
			}
			flashOverlay.addFlashes(result)
			Logger.instance.debug("Flashes with animation after parsing: %d", result.size)
		}

		updateDistanceLabel()
	}

	/**
	 * Returns the smaller of the straight-line distance and bestMeters, truncated to whole metres;
	 * for example 3200.7 m against a best of 5000 gives 3200. A null markerLatLng throws at the
	 * !!.
	 */
	private fun updateClosestDistance(markerLatLng: LatLng?, location: LatLng, bestMeters: Int): Int {
		val result = FloatArray(1)
		Location.distanceBetween(markerLatLng!!.latitude, markerLatLng.longitude, location.latitude, location.longitude, result)
		return min(result[0].toInt(), bestMeters)
	}

	private fun onMapMoved(map: MapController) {
		latLngOnMove?.let {
			// If the pinned point now projects to (-40, 25), the overlay is drawn shifted by that
			// amount.
			val translation = map.projection.toScreenLocation(it)
			flashOverlay.displayTranslation = translation
			val zoom = map.cameraPosition.zoom
			if (zoom != lastZoom) {
				lastZoom = zoom
				flashOverlay.dispatchFlashes()
				overlayDelegate.updateRangeVisibility()
			}
		}
	}

	private fun resetLayout() {
		Logger.instance.log("resetting layout")
		flashController?.clear()
		flashOverlay.clearFlashes()
	}

	private fun onViewReady() {

	}


	/**
	 * Int.MAX_VALUE means no marker carries FlashItem data, and a distance of 0 also hides the
	 * label.
	 */
	private fun updateDistanceLabel() {
		val self = currentLocation ?: return
		var closestDistanceMeters = Int.MAX_VALUE
		val location = self.toLatLng()
		for (marker in googleMap.markers) {
			if (marker.getData() is FlashItem) {
				closestDistanceMeters = updateClosestDistance(marker.getPosition(), location, closestDistanceMeters)
			}
		}
		val distanceVisible = closestDistanceMeters > 0 && closestDistanceMeters < Int.MAX_VALUE
		// Integer division truncates, so 12 500 m becomes 12 km and picks the warning background,
		// and 999 m becomes 0 km.
		val distanceKilometers = closestDistanceMeters / 1000
		mapPlaceholder.visibility = if (distanceVisible) View.VISIBLE else View.GONE
		if (distanceVisible) {
			val backgroundId = when {
				distanceKilometers <= 10 -> R.drawable.splash_active_background
				distanceKilometers <= 30 -> R.drawable.splash_warning_background
				else -> R.drawable.splash_inactive_background
			}
			mapPlaceholder.setBackgroundResource(backgroundId)
			// getString needs the fragment to be attached; without an activity the subtitle is
			// cleared instead.
			if (activity != null) {
				val displayDistanceValue = WeatherUnits.distanceUnit.kmToUnit(distanceKilometers.toDouble()).toInt()
				headerSubtitle.text = getString(R.string.flash_distance,
						displayDistanceValue,
						getString(WeatherUnits.distanceUnit.kmUnitResId))
			} else {
				headerSubtitle.text = ""
			}
		}
	}

	override fun getTitle(): String {
		return getString(R.string.nav_flash)
	}

	/**
	 * forceIt is ignored; the camera only moves when the location and all the named views are
	 * present.
	 */
	public override fun loadData(forceIt: Boolean) {
		val city = currentLocation
		if (city != null && googleMap != null && mapContainer != null && favoritesButton != null) {
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(city.toLatLng(), preferredZoomLevel))
			favoritesButton.text = city.name
			mapContainer.animate().alpha(1f)
		}
	}

	/**
	 * Does nothing unless the current location is shown.
	 */
	fun refreshOverlays() {
		if (isCurrentLocation) {
			val location = currentLocation
			overlayDelegate.refresh(location, true, isRegionalView, radarToggle.isChecked)
			reloadData()
		}
	}

	/**
	 * The cast yields null when the extra is absent. Otherwise the flash is keyed "INITIAL_FLASH"
	 * and marked forceShow.
	 */
	fun readFlashFromIntent(intent: Intent) {
		pendingFlash = intent.getSerializableExtra("flash_location") as Flash?
		if (pendingFlash != null) pendingFlash!!.key = "INITIAL_FLASH"
		if (pendingFlash != null) pendingFlash!!.forceShow = true
	}

	/**
	 * Goes through the animated append path with a fresh timestamp. Clearing pendingFlash stops
	 * later camera idles from drawing it again.
	 */
	fun showInitialFlash() {
		val flash = pendingFlash
		if (flash != null) {
			val flashItem = FlashItem()
			flashItem.overrideTime = System.currentTimeMillis()
			flashItem.latitude = flash.latitude
			flashItem.longitude = flash.longitude
			drawFlashes(listOf(flashItem), false)
			pendingFlash = null
		}
	}

	override fun onLocationUpdated() {
		resetLayout()
	}

	override fun onRegionChanged(regionEnabled: Boolean) {
		val location = currentLocation
		val isCurrent = isCurrentLocation
		val isRegional = isRegionalView
		overlayDelegate.refresh(location, isCurrent, isRegional, radarToggle.isChecked)
	}

	override fun onCameraMoveStarted() {
		lastZoom = googleMap.cameraPosition.zoom
	}

	/**
	 * Draws the pending flash before asking the feed for the visible area.
	 */
	override fun onCameraIdle() {
		showInitialFlash()
		val bounds = googleMap.projection.visibleRegion.latLngBounds
		// Top-left and bottom-right corners of the visible area
		flashSource.updateBounds(LatLng(bounds.northeast.latitude, bounds.southwest.longitude),
								 LatLng(bounds.southwest.latitude, bounds.northeast.longitude),
			true)
	}

	/**
	 * FlashMarkers is created for this map and shared by overlayDelegate and as the overlay's
	 * listener, so all three work on the same markers.
	 */
	override fun onMapAvailable(map: MapController) {
		super.onMapAvailable(map)
		flashController = FlashMarkers(requireContext(), map)
		overlayDelegate.setMap(map)
		overlayDelegate.setFlashMarkers(flashController)
		flashOverlay.listener = flashController
		map.setOnCameraMoveListener { onMapMoved(map) }
	}

	override fun refreshIfNeeded() {
		super.refreshIfNeeded()
		val city = currentLocation ?: return
		this.favoritesButton.text = city.name
		overlayDelegate.refresh(city, isCurrentLocation, isRegionalView, radarToggle.isChecked)
	}

	public override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		readFlashFromIntent(requireActivity().intent)
		overlayDelegate = PrecipOverlay(requireActivity(), this)
		val radarToggle = radarToggle
		radarToggle.setBackgroundResource(R.drawable.ic_layer_radar)
		radarToggle.isChecked = true
		radarToggle.setOnCheckedChangeListener { _, isChecked ->
			overlayDelegate.setRadarVisible(isChecked, isRegionalView)
		}
		this.headerImage.setImageResource(R.drawable.ic_flash)
		this.headerTitle.setText(R.string.flash_title)
		this.mapPlaceholder.setOnClickListener { reloadData() }
		flashSource.setAppendCallback { flashes -> drawFlashes(flashes, false) }
		flashSource.setReplaceCallback { flashes -> drawFlashes(flashes, true)			}
		// The disconnect message is posted to the main-looper handler before any view is changed.
		flashSource.setSocketStateCallback { connected ->
			if (!connected && context != null) {
				handler.post {
					val ctx = context
					val message = ctx?.getString(R.string.temporary_not_available)
					// Comparing with the current subtitle shows the status only once for repeated
					// disconnect reports.
					if (this.headerSubtitle.text != message) {
						showStatusMessage(R.drawable.ic_warning_message, message, 0, true)
						this.mapPlaceholder.setBackgroundResource(R.color.wind_tint_gray)
						this.headerSubtitle.text = message
						this.mapPlaceholder.visibility = View.VISIBLE
					}
				}
			}
		}
		FlashNoticeDialog.showUpdateDialogIfNeeded(requireContext())
		onViewReady()
	}

	override fun onStop() {
		super.onStop()
		// Stops the fade loop started in onStart along with any pending status update.
		handler.removeCallbacksAndMessages(null)
	}

	override fun onResume() {
		super.onResume()
		AnalyticsTracker.trackScreenView(
				GoogleMapsFlashFragment::class.simpleName!!, "/onweerradar/")
	}

	override fun onStart() {
		super.onStart()
		// The feed stops with the screen (saveState); on a return the map's bounds start it again.
		if (googleMap != null) onCameraIdle()
		// Fades the flash markers once per second
		handler.post(object : Runnable {
					 override fun run() {
					flashController?.fadeOut()
					// The runnable posts itself again, so the loop runs until onStop clears the
					// handler; each onStart begins a new loop.
					handler.postDelayed(this, 1000)
				}
			})
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		radarToggle = view.findViewById(R.id.play_pause)
		flashOverlay = view.findViewById(R.id.flash_overlay)
	}

	/**
	 * Clears markers, overlay and the feed's flashes before the base class saves its state.
	 */
	override fun saveState() {
		resetLayout()
		flashSource.clearFlashes()
		super.saveState()
	}

	override fun getAdTargetZone(): Ads.TargetZone {
		return Ads.TargetZone.WEERPLAZA_OTHER
	}

	override fun getAdLabelResId(): Int = R.string.zone_banner_footer

	/**
	 * Shows a one-time notice about the lightning map, driven by a flag in the default shared
	 * preferences.
	 */
	@StabilityInferred(parameters = 0)
	object FlashNoticeDialog : AppVersionMigrator.VersionMigration {

		// Upgrades from versions below this one see the lightning map notice once
		private const val UPDATE_VERSION_THRESHOLD = 565

		private fun clearSeenFlag(context: Context) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().remove(
					"show_flash_dialog").apply()
		}

		/**
		 * Sets the flag only for a previous version below 565 that is not -1; for example 540 sets
		 * it, while 565 and -1 do not.
		 */
		override fun migrate(context: Context, previousVersion: Int, newVersion: Int) {
			if (previousVersion < UPDATE_VERSION_THRESHOLD && previousVersion != -1) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(
						"show_flash_dialog",
						true).apply()
			}
		}

		/**
		 * Shows the dialog at most once per flag, since the flag is removed right after show().
		 */
		fun showUpdateDialogIfNeeded(context: Context) {
			if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
							"show_flash_dialog",
							false)) {
				AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
						.setMessage(R.string.lightning_map_updated_message)
						.setPositiveButton(R.string.ok, null)
						.show()
				clearSeenFlag(context)
			}
		}
	}

	companion object {
		@JvmStatic
		fun newInstance(showToolbar: Boolean): GoogleMapsFlashFragment {
			val fragment = GoogleMapsFlashFragment()
			val arguments = Bundle()
			arguments.putBoolean("show_tool_bar", showToolbar)
			fragment.arguments = arguments
			return fragment
		}
	}
}
