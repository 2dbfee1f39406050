/*
 * Loads satellite frame metadata for the current location and animates the frames as tile layers
 * on the map from GoogleMapsSplashFragment. loadFrames queues a SatelliteFramesRequest, and on
 * success onFramesLoaded stores the frames, endpoint and zoom range, then starts playback and
 * places a marker. Playback posts a FrameAnimator runnable on animationHandler, which reposts
 * itself while the fragment is visible to the user, and stopPlayback removes the pending posts.
 * Loading runs again on resume, on visibility changes, on data refresh and on reload.
 */
package com.jaldavia.app.satelite

import android.os.Bundle
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import com.android.volley.VolleyError
import com.jaldavia.app.R
import com.jaldavia.app.ads.Ads
import com.jaldavia.app.api.SatelliteFramesRequest
import com.jaldavia.app.api.volley.GlobalRequestQueue
import com.jaldavia.app.model.SatelliteData
import com.jaldavia.app.model.SatelliteFrame
import com.jaldavia.app.splash.GoogleMapsSplashFragment
import logging.Logger
import update.UpdateEvent

@StabilityInferred(parameters = 0)
class SatelliteFragment : GoogleMapsSplashFragment() {

    private var frames: List<SatelliteFrame> = emptyList()

    private fun loadFrames() {
        // localMode picks "satellite", otherwise "satellite-world", and the fresh animator
        // restarts at index -1 in its first cycle.
        layer = if (localMode) "satellite" else "satellite-world"
        animator = FrameAnimator()
        val location = getLocation()
        // With no location no request is sent, and the current frames stay as they are.
        if (location != null) {
            GlobalRequestQueue.get().add(SatelliteFramesRequest(location.id, layer,
                    { satelliteData: SatelliteData -> this.onFramesLoaded(satelliteData) },
                    { volleyError: VolleyError -> this.handleError(volleyError) }))
        }
    }

    private fun onFramesLoaded(data: SatelliteData) {
        // The old tiles are cleared before the frame list is replaced.
        clearMap()
        frames = data.data.toList()
        endpoint = data.metadata.endpoint
        minZoom = data.metadata.minZoom
        maxZoom = data.metadata.maxZoom
        // The zoom control is capped at the maximum zoom the metadata reports.
        zoomControl.setMaxZoom(maxZoom)

        startPlayback()
        val location = getLocation()
        if (location != null) {
            placeMarker(location.toLatLng())
        }
    }

    private fun handleError(volleyError: VolleyError) {
        // Errors are only logged, and the previous frames and playback are left untouched.
        Logger.log(volleyError.message)
    }

    override fun getTargetZone(): Ads.TargetZone {
        return Ads.TargetZone.WEERPLAZA_OTHER
    }

    override fun getZoneTitleRes(): Int {
        return R.string.zone_satellite_atf
    }

    fun getFrames(): List<SatelliteFrame> {
        return frames
    }

    override fun getScreenTitle(): String {
        return getString(R.string.nav_sun)
    }

    override fun onVisibleChanged(isVisibleToUser: Boolean) {
        // Before the view exists nothing loads, and the base class is not notified.
        if (view == null) return
        this.loadFrames()
        super.onVisibleChanged(isVisibleToUser)
    }

    override fun onDataRefresh(event: UpdateEvent?) {
        super.onDataRefresh(event)
        this.loadFrames()
    }

    public override fun reloadIfAvailable() {
        super.reloadIfAvailable()
        this.loadFrames()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        selectionGroup.visibility = View.INVISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // These fields are set before super.onCreate, so they are already in place while the base
        // class creates itself.
        this.setAnimationEnabled(true)
        layer = "satellite"
        animator = FrameAnimator()
        embedded = true
        super.onCreate(savedInstanceState)
    }

    public override fun onResume() {
        super.onResume()
        this.loadFrames()
    }

    override fun onStop() {
        // Playback stops before the map is cleared, so no queued frame draws onto the cleared map.
        this.stopPlayback()
        this.clearMap()
        super.onStop()
    }

    override fun startPlayback() {
        // Stopping first removes any pending post, so only one animation loop runs at a time.
        this.stopPlayback()
        if (userVisibleHint) {
            val isCountryOrContinent = getLocation()?.isCountryOrContinent == true
            // Country or continent locations get no animation, and a null location counts as not
            // one, so playback runs.
            if (!isCountryOrContinent) {
                animator.reset()
                playPauseBox.isChecked = true
                animationHandler.post(animator)
            }
        }
    }

    override fun stopPlayback() {
        playPauseBox.isChecked = false
        // Passing null removes every pending callback and message on animationHandler, not only
        // the animator.
        animationHandler.removeCallbacksAndMessages(null)
    }

    override fun reloadData() {
        // While playing, the base reload is used, and while paused, startPlayback clears the map,
        // restarts from the first frame and checks the box again.
        if (playPauseBox.isChecked) {
            super.reloadData()
        } else {
            clearMap()
            startPlayback()
        }
    }

    /**
     * Steps through the satellite frames and starts over after the last one.
     */
    private inner class FrameAnimator : GoogleMapsSplashFragment.FramePlayer, Runnable {
        /**
         * -1 means no frame shown yet, and reset returns here.
         */
        private var frameIndex = -1
        private var isFirstCycle = true

        override fun showFrame(index: Int) {
            if (!this@SatelliteFragment.isAdded) return
            frameIndex = index
            // The index comes from the caller unchecked, so a value past the list end throws.
            val frame = getFrames()[frameIndex]
            // isFirstCycle is passed along, so the base class can treat first-pass tiles
            // differently.
            showTileLayer(frame.layername, isFirstCycle)
            timeView.visibility = View.VISIBLE
            loadingView.visibility = View.GONE
            timeView.text = frame.time()
        }

        override fun reset() {
            isFirstCycle = true
            frameIndex = -1
        }

        override fun run() {
            if (!this@SatelliteFragment.isAdded) return
            // The index starts before frame 0 and is increased before it is used, so the first
            // call shows index 0.
            frameIndex++
            if (frameIndex < getFrames().size) {
                showFrame(frameIndex)
            } else {
                // This step past the last frame draws nothing; it only rewinds and ends the first
                // cycle, so an empty list loops here every 500 ms.
                frameIndex = -1
                isFirstCycle = false
            }
            // With three frames, the first pass shows frames 0, 1 and 2 right away and then wraps;
            // later passes wait 500 ms between steps.
            if (userVisibleHint) animationHandler.postDelayed(this, if (isFirstCycle) 0L else 500L)
        }
    }

    companion object {
        /**
         * Creates a new instance.
         * @param showToolbar whether the toolbar is shown
         */
        fun newInstance(showToolbar: Boolean): SatelliteFragment {
            val fragment = SatelliteFragment()
            val arguments = Bundle()
            // The toolbar flag is stored under "show_tool_bar" in the arguments bundle for the
            // fragment to read back.
            arguments.putBoolean("show_tool_bar", showToolbar)
            fragment.setArguments(arguments)
            return fragment
        }
    }
}
