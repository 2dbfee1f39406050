/*
 * Robolectric tests for GoogleMapsFlashActivity opened on Amsterdam's coordinates, with the
 * StandInServerRule clock fixed before each test so the lightning feed returns the same strikes.
 * The expected nearest distance is computed from the strike list, read straight from the server.
 * Markers are counted by parsing the map view's content description. MyFlashOverlay frames are
 * driven by drawing it onto a bare Canvas, and the Volley queue is watched for FlashRequest polls.
 * FlashClock is moved forward to age the strikes without waiting, and settle() drains the main
 * looper after each asynchronous step.
 */
package com.jaldavia.app.views.maps

import android.content.Intent
import app.flash.FlashClock
import android.location.Location
import android.os.Looper
import android.graphics.Canvas
import android.graphics.Point
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.jaldavia.app.api.FlashRequest
import com.jaldavia.app.api.volley.GlobalRequestQueue
import com.jaldavia.app.location.JaldaViaLocation
import com.jaldavia.app.model.Flash
import com.jaldavia.app.model.FlashItem
import com.jaldavia.app.views.flash.MyFlashOverlay
import com.google.gson.JsonParser
import nl.weerplaza.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandInServerRule
import java.net.URL
import java.time.Clock
import java.time.Duration
import java.time.Instant
import java.time.ZoneOffset

/** The lightning map of a place: the server's strikes as markers, the nearest one's distance, and their fading. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class GoogleMapsFlashActivityTest {
    @get:Rule
    val standIn = StandInServerRule()

    /**
     * Runs before each test, so the server's clock is fixed before the activity makes its first
     * request.
     */
    @Before
    fun setClock() {
        // a time with a storm near Amsterdam
        standIn.server.setClock(Clock.fixed(Instant.parse("2026-12-18T21:35:00Z"), ZoneOffset.UTC))
    }

    @Test
    fun showsTheNearestStrikesDistance() {
        val controller = open()
        // Fetches the live feed with timestamp=0 over a plain URL connection and keeps each entry
        // of its data array as an object with lat and lon fields.
        val strikes = JsonParser.parseString(URL(standIn.server.baseUrl() + "/api.forecast.example/v1/flash/live?timestamp=0").readText())
            .asJsonObject.getAsJsonArray("data").map { it.asJsonObject }
        // Location.distanceBetween writes metres into the array's first slot; each distance is
        // truncated to whole metres, measured from 52.37, 4.89 (the point open() passes), and the
        // smallest is kept.
        val nearest = strikes.minOf { s ->
            FloatArray(1).also { Location.distanceBetween(52.37, 4.89, s["lat"].asDouble, s["lon"].asDouble, it) }[0].toInt()
        }
        // Integer division floors to whole kilometres, so 12780 m must show as "Nearest lightning:
        // 12 km".
        assertEquals("Nearest lightning: ${nearest / 1000} km", controller.get().findViewById<TextView>(R.id.alert).text.toString())
    }

    @Test
    fun showsTheStrikeThatANotificationHandsInToTheOpenScreen() {
        val controller = open()
        val before = markers(controller.get())
        // newIntent hands the strike to the running activity instead of starting a new one.
        controller.newIntent(Intent().putExtra("flash_location", Flash().apply { latitude = 52.375; longitude = 4.9 }))
        // the strike's rings are drawn, frame by frame, until it stays as a marker
        val overlay = controller.get().findViewById<View>(R.id.flash_overlay)
        // The draws are spaced in real time, so 30 frames 20 ms apart span about 600 ms of the
        // rings' animation.
        repeat(30) { overlay.draw(Canvas()); Thread.sleep(20) }
        // Exactly one more marker: the handed-in strike appears and is not added twice.
        assertEquals(before + 1, markers(controller.get()))
    }

    @Test
    fun theStrikesFadeAwayAlsoAfterAPause() {
        val controller = open()
        val before = markers(controller.get())
        // The pause and resume come before the time jump, so the fading must still run after a
        // lifecycle round trip.
        controller.pause().resume()
        standIn.server.stop() // no new strikes
        // 181_000 ms is three minutes and one second, so strikes just three minutes old are past
        // the limit too.
        FlashClock.sync(FlashClock.getElapsedMillis() + 181_000) // the feed's server time three minutes on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The check needs more than three markers at the start; otherwise ending with two or fewer
        // would prove little.
        assertTrue(before > 3)
        assertTrue(markers(controller.get()) <= 2)
    }

    @Test
    fun theFeedPollsNoMoreOnceTheScreenStopsUntilItStartsAgain() {
        val controller = open()
        val polls = mutableListOf<Request<*>>()
        // Only FlashRequest instances entering the queue are counted; other requests and later
        // events of the same request are ignored.
        GlobalRequestQueue.get().addRequestEventListener { request, event ->
            if (request is FlashRequest && event == RequestQueue.RequestEvent.REQUEST_QUEUED) polls += request
        }
        controller.pause().stop()
        // Thirty seconds of looper time pass with the screen stopped, so any poll scheduled in
        // that span would have been queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals(0, polls.size)
        controller.start().resume()
        settle()
        assertEquals(1, polls.size) // the screen's return starts it again
    }

    @Test
    fun aStrikesRingsReportItCompleteOnce() {
        // The overlay is built without an activity, so only its own frame and listener logic runs.
        val overlay = MyFlashOverlay(ApplicationProvider.getApplicationContext())
        val completed = mutableListOf<FlashItem>()
        overlay.listener = object : MyFlashOverlay.FlashListener { override fun onFlashComplete(flash: FlashItem) { completed += flash } }
        // The strike is stamped 300 ms in the past, so the first draw already falls partway
        // through its animation.
        overlay.addFlashes(listOf(MyFlashOverlay.FlashInfo(Point(10, 10), FlashItem(), System.currentTimeMillis() - 300)))
        repeat(3) { overlay.draw(Canvas()) } // frames while its rings shrink, 250 to 500 ms after the strike
        // Three frames but one completion: the listener must fire once per strike even when frames
        // keep coming after it is done.
        assertEquals(1, completed.size)
    }

    /**
     * The extras lambda runs on the intent after the location is put; each test here uses the
     * default empty one, and the controller is returned so tests can drive the lifecycle.
     */
    private fun open(extras: Intent.() -> Unit = {}) = Robolectric.buildActivity(GoogleMapsFlashActivity::class.java,
        Intent(ApplicationProvider.getApplicationContext(), GoogleMapsFlashActivity::class.java)
            .putExtra("location", JaldaViaLocation("1000101", "Amsterdam", 52.37, 4.89, "nl", null)).apply(extras)).setup().visible().also { settle() }

    /** The number of markers on the stand-in map (its view's description). */
    private fun markers(activity: GoogleMapsFlashActivity) = Regex("markers: (\\d+)")
        .find(activity.findViewById<ViewGroup>(R.id.map_container).getChildAt(0).contentDescription)!!.groupValues[1].toInt()

    /**
     * The same loop as the other screen tests: 30 passes of looper draining and 50 ms sleeps.
     */
    private fun settle() = repeat(30) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(50)
    }
}
