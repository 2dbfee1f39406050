/*
 * Shows an animated sequence of satellite map tiles on top of the map base fragment. Once the map
 * is ready, on resume and on each region change or refresh, it requests the frame list for the
 * current location and replaces the frames. It then resets a FrameCycler and posts it on the
 * shared animation handler. The cycler steps through the frames and re-posts itself while the
 * fragment is visible. Playback is always cancelled before it starts and when the fragment stops,
 * so at most one cycle is queued.
 */
package com.jaldavia.app.views.satellite

import android.os.Bundle
import android.view.View
import app.weather.AnalyticsTracker
import maps.MapController
import com.jaldavia.app.ads.Ads
import com.jaldavia.app.api.SatelliteFramesRequest
import com.jaldavia.app.api.volley.GlobalRequestQueue
import com.jaldavia.app.model.SatelliteFrame
import com.jaldavia.app.views.splash.GoogleMapsSplashFragment
import kotlin.collections.emptyList
import logging.Logger
import nl.weerplaza.app.R

class SatelliteFragment : GoogleMapsSplashFragment() {

    companion object {
        /**
         * The flag is only written into the arguments here, and nothing in this class reads it
         * back.
         */
        fun create(showToolbar: Boolean): SatelliteFragment = SatelliteFragment().apply {
            arguments = Bundle().apply {
                putBoolean("show_tool_bar", showToolbar)
            }
        }
    }

    /**
     * This list is replaced as a whole on each successful response, and FrameCycler indexes into
     * it directly.
     */
    var frames: List<SatelliteFrame> = emptyList()
        private set

    override fun getTitle(): String = getString(R.string.nav_sun)

    private fun loadFrames() {
        // A new cycler is built on every load, so its index and first-pass state start fresh for
        // the new frames.
        contentType = if (isRegionalView) "satellite" else "satellite-world"
        precipAnimator = FrameCycler()

        // Without a current location no request is sent, and the old frames stay in place.
        currentLocation?.let { location ->
            SatelliteFramesRequest(location.id, contentType,
                    { satelliteData ->
                        clearMap()
                        // The map is cleared before the new frames are stored, and playback starts
                        // only after the zoom limits are set, so the cycler never reads a stale
                        // list.
                        this.frames = satelliteData.data.toList()
                        secondaryType = satelliteData.metadata.endpoint
                        minZoom = satelliteData.metadata.minZoom
                        maxZoom = satelliteData.metadata.maxZoom
                        zoomSubject.onNext(maxZoom)
                        startPlayback()

                        // The marker is placed after clearMap, so that call does not remove it.
                        currentLocation?.let { placeMarker(it.toLatLng()) }
                    },
                    { Logger.log(it.message) }).let {
                // Errors are only logged, which leaves frames and playback unchanged.
                GlobalRequestQueue.get().add(
                        it)
            }
        }
    }

    override fun onRegionChanged(init: Boolean) {
        // Frames are loaded only while the fragment has a view.
        if (view != null) {
            loadFrames()
            super.onRegionChanged(init)
        }
    }

    override fun refreshIfVisible() {
        super.refreshIfVisible()
        loadFrames()
    }

    override fun onMapReady(googleMap: MapController) {
        super.onMapReady(googleMap)
        loadFrames()
    }

    /**
     * Stopping first clears any posted cycle, so two runnables never interleave. Playback runs
     * only when the fragment is visible. It also runs when the location is null, because a null
     * check compares as not true and so does not count as a country or continent.
     */
    override fun startPlayback() {
        stopPlayback()
        if (userVisibleHint) {
            if (currentLocation?.isCountryOrContinent != true) {
                precipAnimator.reset()
                playPauseCheckBox.isChecked = true
                animationHandler.post(precipAnimator)
            }
        }
    }

    override fun stopPlayback() {
        playPauseCheckBox.isChecked = false
        // Passing null removes every callback and message on this handler, not just the cycler.
        animationHandler.removeCallbacksAndMessages(null)
    }

    /**
     * When playback is paused, the base reload is skipped and the map is cleared. Playback then
     * restarts, which checks the box again.
     */
    override fun loadData(reload: Boolean) {
        if (playPauseCheckBox.isChecked) {
            super.loadData(reload)
        } else {
            clearMap()
            startPlayback()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // INVISIBLE hides the group but keeps its layout space.
        splashSelectionGroup.visibility = View.INVISIBLE
    }

    // Steps through the satellite frames; the first pass runs without delay.
    private inner class FrameCycler : GoogleMapsSplashFragment.PrecipFrameCallback, Runnable {
        private var firstPass: Boolean = true
        private var index: Int = -1

        /**
         * This returns early once the fragment is detached. An index outside frames throws, and
         * firstPass is passed through to the tile layer.
         */
        fun displayFrame(index: Int) {
            if (!isAdded) {
                return
            }

            this.index = index
            val frame = frames[this.index]
            showTileLayer(frame.layername, firstPass)
            imageTimeText.visibility = View.VISIBLE
            mapPlaceholder.visibility = View.GONE

            imageTimeText.text = frame.time()
        }

        override fun showFrame(index: Int?) {
            // A null index throws here.
            displayFrame(index!!)
        }

        override fun reset() {
            firstPass = true
            index = -1
        }

        /**
         * With 3 frames, the first pass shows 0, 1 and 2, each posted with no delay. The wrap then
         * clears firstPass before posting, so the next cycle and every later step wait 500 ms.
         * With no frames, each run wraps and nothing is shown.
         */
        override fun run() {
            if (!isAdded) {
                return
            }

            // The index starts before frame zero, so with 3 frames a pass shows 0, 1, 2, then a
            // wrap shows nothing, goes back before frame zero and ends the first pass.
            if (++index < frames.size) {
                displayFrame(index)
            } else {
                firstPass = false
                index = -1
            }

            // Once the fragment is no longer visible, nothing is re-posted and the cycle ends.
            if (userVisibleHint) {
                animationHandler.postDelayed(this, (if (firstPass) 0 else 500).toLong())
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // These fields are assigned before super.onCreate, so they already hold these values while
        // the base class creates itself.
        setEuropeMode(true)
        contentType = "satellite"
        precipAnimator = FrameCycler()
        isCompact = true
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Frames are reloaded on every resume, and a screen view is tracked each time.
        loadFrames()
        AnalyticsTracker.trackScreenView(SatelliteFragment::class.simpleName!!, "/satelliet/")
    }

    override fun onStop() {
        // Playback stops before the map is cleared, so no queued frame redraws a tile afterwards.
        stopPlayback()
        clearMap()
        super.onStop()
    }

    override fun getAdTargetZone(): Ads.TargetZone = Ads.TargetZone.WEERPLAZA_OTHER

    override fun getAdLabelResId(): Int = R.string.zone_banner_footer
}
