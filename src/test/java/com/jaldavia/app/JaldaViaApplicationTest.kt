/*
 * Checks the start-up migration of stored places. With a stored version number of 150 and Gent on
 * the "rain" list, onCreate must move Gent to "splash" and fill in its "flash" entry's warning id
 * through a lookup. It must also store 621 as the version. A polling loop runs the main looper in
 * 100 ms steps until the warning id appears.
 */
package com.jaldavia.app

import android.os.Looper
import android.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import app.weather.AlertSubscriber
import com.jaldavia.app.location.JaldaViaLocation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServerRule
import java.time.Duration

/** The app's start on data an older version left behind. */
@RunWith(RobolectricTestRunner::class)
class JaldaViaApplicationTest {
    @get:Rule
    val standIn = StandInServerRule()

    @Test
    fun anInstallFromAnOldVersionMovesAndRefreshesItsStoredPlaces() {
        val app = ApplicationProvider.getApplicationContext<JaldaViaApplication>()
        // The stored version number decides which start-up steps run.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("version", 150).commit()
        AlertSubscriber(app, "rain").addOrUpdate(JaldaViaLocation("1000202", "Gent", 51.05, 3.72, "BE", null), false)

        app.onCreate() // the new version's process starts
        val end = System.currentTimeMillis() + 20_000
        // Stops once the lookup has answered. If it never does, the loop ends after 20 seconds and
        // the assertions below fail.
        while (AlertSubscriber(app, "flash").getLocation("1000202")?.warningId == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        assertFalse(AlertSubscriber(app, "rain").contains("1000202"))
        assertTrue(AlertSubscriber(app, "splash").contains("1000202"))
        assertEquals("BE-VOV", AlertSubscriber(app, "flash").getLocation("1000202").warningId) // looked up again
        // The stored version number must now be 621.
        assertEquals(621, PreferenceManager.getDefaultSharedPreferences(app).getInt("version", -1))
    }
}
