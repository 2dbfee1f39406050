/*
 * Opens SatelliteActivity on Amsterdam, lets its frames load, then samples the frame time and the
 * map's content description after every 500 ms of looper time, forty times. From the samples it
 * finds the loop's period and checks that the sequence repeats with that period. It also checks
 * that each sample shows a frame layer above the two base layers, and that the set of times seen
 * equals the times of all frames the SatelliteFragment holds.
 */
package com.jaldavia.app.views.satellite

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.jaldavia.app.location.JaldaViaLocation
import nl.weerplaza.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandInServerRule
import java.time.Duration

/** The satellite map loops all its frames, each with its time. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class SatelliteActivityTest {
    @get:Rule
    val standIn = StandInServerRule()

    @Test
    fun loopsItsFrames() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), SatelliteActivity::class.java)
            .putExtra("location", JaldaViaLocation("1000101", "Amsterdam", 52.37, 4.89, "nl", null))
        val activity = Robolectric.buildActivity(SatelliteActivity::class.java, intent).setup().visible().get()
        repeat(30) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        val map = activity.findViewById<ViewGroup>(R.id.map_container).getChildAt(0)
        val shown = (1..40).map {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            // Tile counts are cut out of the description, so one frame compares equal however many
            // of its tiles have loaded.
            activity.findViewById<TextView>(R.id.image_time).text.toString() + " | " + map.contentDescription.replace(Regex(" \\(\\d+ tiles\\)"), "")
        }
        // Only the let's body counts: it is the next index of shown[0] after position 0, plus 1.
        // If shown[0] returns at index 6, the period is 6; if it never returns, indexOf gives -1
        // and the period is 0, which fails the next check.
        val period = shown.indexOf(shown[0]).let { shown.subList(1, shown.size).indexOf(shown[0]) + 1 }
        assertTrue(period > 1)
        assertTrue(shown.all { it.contains(Regex("shown: 1 2 \\d+;")) }) // a frame's tile layer over the two base layers
        // Each sample must equal the one a period later; with a period of 6 over 40 samples,
        // indices 0 to 33 are compared.
        for (i in 0 until shown.size - period) assertEquals(shown[i], shown[i + period])
        // every frame shows, the first included
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.satelliteFragment) as SatelliteFragment
        assertEquals(fragment.frames.map { it.time() }.toSet(), shown.map { it.substringBefore(" | ") }.toSet())
    }
}
