/*
 * Robolectric tests for GoogleMapsSplashActivity opened on Amsterdam, plus one test for
 * FluidPrecipChart on its own. The activity's map reports what it shows through its view's content
 * description, and image_time gives the shown frame's time. Tests compare these before and after
 * touches sent to the precipitation chart. Each touch is a MotionEvent at a chosen x and half the
 * chart's height, followed by settle(). The zoom test calls GoogleMapsSplashFragment.loadData
 * directly and reads its zoomSubject.
 */
package com.jaldavia.app.views.splash

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.jaldavia.app.location.JaldaViaLocation
import com.jaldavia.app.views.widget.FluidPrecipChart
import nl.weerplaza.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.StandInServerRule
import java.time.Duration

/** The rain radar of a place: its precipitation frames on the map and its chart, which picks the frame shown. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class GoogleMapsSplashActivityTest {
    @get:Rule
    val standIn = StandInServerRule()

    @Test
    fun showsThePlacesFramesAndTheChart() {
        val activity = open()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)) // the first pass loads the frames unseen, then the loop shows them
        // Either kind of map output passes: ground images, or tile layers 1 and 2 with their tile
        // counts followed by a numbered frame layer.
        assertTrue(map(activity).contains(Regex("ground images shown: image \\d|tile layers shown: 1 \\(\\d+ tiles\\) 2 \\(\\d+ tiles\\) \\d+ \\(")))
        assertTrue(activity.findViewById<View>(R.id.precip_chart).isShown)
        // The time must be exactly two digits, a colon and two digits, such as 14:35.
        assertTrue(activity.findViewById<TextView>(R.id.image_time).text.matches(Regex("\\d\\d:\\d\\d")))
    }

    @Test
    fun draggingTheChartChangesTheFrameShown() {
        val activity = open()
        val chart = activity.findViewById<View>(R.id.precip_chart)
        val time = activity.findViewById<TextView>(R.id.image_time)
        // The press at 5% of the width and the move to 60% must pick different frames, so both the
        // time and the map's description change.
        touch(chart, MotionEvent.ACTION_DOWN, chart.width * 0.05f)
        val before = time.text.toString() to map(activity)
        touch(chart, MotionEvent.ACTION_MOVE, chart.width * 0.6f)
        assertNotEquals(before.first, time.text.toString())
        assertNotEquals(before.second, map(activity))
    }

    @Test
    fun thePlaybackAlsoShowsTheFirstFrame() {
        val activity = open()
        val chart = activity.findViewById<View>(R.id.precip_chart)
        val time = activity.findViewById<TextView>(R.id.image_time)
        // A press at x = 0 selects the first frame, and its time is kept to look for during
        // playback.
        touch(chart, MotionEvent.ACTION_DOWN, 0f)
        val first = time.text.toString()
        touch(chart, MotionEvent.ACTION_UP, 0f) // playback goes on from the first frame
        // Sixty steps of 500 ms give 30 s of looper time, and the first frame's time must appear
        // among the samples.
        val shown = List(60) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); time.text.toString() }
        assertTrue(first in shown)
    }

    /**
     * Native graphics mode makes drawing write real pixels into the bitmap, which getPixel reads
     * back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theChartsPointerIsDrawnAtItsFrame() {
        val chart = FluidPrecipChart(ApplicationProvider.getApplicationContext())
        chart.setPrecipitation(FluidPrecipChart.createDummyPrecip()) // 24 frames: 20 px each over 480 px
        chart.layout(0, 0, 480, 200)
        // Frame 6 starts at 6 × 20 = 120 px, so the pixel at (120, 190), near the bottom of the
        // 200 px height, must be black.
        chart.setAnimationIndex(6)
        val bitmap = Bitmap.createBitmap(480, 200, Bitmap.Config.ARGB_8888)
        chart.draw(Canvas(bitmap))
        assertEquals(Color.BLACK, bitmap.getPixel(120, 190))
    }

    @Test
    fun reloadedDataKeepsTheDeeperZoomOfTheAreaUnderTheCamera() {
        val activity = open()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.splashFragment) as GoogleMapsSplashFragment
        fun load(reload: Boolean) {
            fragment.loadData(reload)
            settle()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the camera's move ends
        }
        load(false) // the camera idles over Amsterdam, in the stand-in's Benelux area (zoom up to 10)
        assertEquals(10, fragment.zoomSubject.value)
        load(true) // the radar data again, with its zoom areas
        // The reload runs between two plain loads, and the zoom of 10 must still hold after the
        // second plain load.
        load(false)
        assertEquals(10, fragment.zoomSubject.value)
    }

    private fun open(): GoogleMapsSplashActivity {
        val intent = Intent(ApplicationProvider.getApplicationContext(), GoogleMapsSplashActivity::class.java)
            .putExtra("location", JaldaViaLocation("1000101", "Amsterdam", 52.37, 4.89, "nl", null))
        // Settles before returning, so each test gets a screen whose data has loaded.
        return Robolectric.buildActivity(GoogleMapsSplashActivity::class.java, intent).setup().visible().get().also { settle() }
    }

    private fun touch(view: View, action: Int, x: Float) {
        // Down time and event time are both now, y is the view's vertical middle, and the meta
        // state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, view.height / 2f, 0))
        settle()
    }

    /** What the stand-in map shows (its view's description). */
    private fun map(activity: GoogleMapsSplashActivity) =
        activity.findViewById<ViewGroup>(R.id.map_container).getChildAt(0).contentDescription.toString()

    /**
     * The same loop as the other screen tests: 30 passes of looper draining and 50 ms sleeps.
     */
    private fun settle() = repeat(30) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(50)
    }
}
