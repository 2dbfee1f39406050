/*
 * Starts SearchableActivity with the query "gen" and waits until its ListView shows rows. It
 * checks the first row's text, then taps that row to check which activity is started and with
 * which geo_id extra.
 */
package com.jaldavia.app.views.search

import android.content.Intent
import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.jaldavia.app.views.localweather.LocationDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServerRule
import java.time.Duration

/** Search: part of a place's name lists the place, and a tap opens it. */
@RunWith(RobolectricTestRunner::class)
class SearchableActivityTest {
    @get:Rule
    val standIn = StandInServerRule()

    @Test
    fun partOfANameListsThePlaceAndATapOpensIt() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), SearchableActivity::class.java).putExtra("query", "gen")
        val activity = Robolectric.buildActivity(SearchableActivity::class.java, intent).setup().visible().get()
        val list = activity.findViewById<ListView>(android.R.id.list)
        val end = System.currentTimeMillis() + 10_000
        // Advances looper and real time together in 20 ms steps, for up to 10 s of wall clock,
        // because the results arrive asynchronously; if none arrive, getChildAt(0) is null and the
        // cast below throws.
        while (list.childCount == 0 && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(20) }
        assertEquals("Gent", (list.getChildAt(0) as TextView).text.toString())

        list.performItemClick(list.getChildAt(0), 0, 0)
        // Robolectric records started activities instead of launching them; nextStartedActivity
        // returns the intent the tap sent.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(LocationDetailActivity::class.java.name, opened.component!!.className)
        assertEquals("1000202", opened.getStringExtra("geo_id"))
    }
}
