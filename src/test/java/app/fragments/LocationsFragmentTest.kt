/*
 * Checks the main activity's pager of places under Robolectric. Favourites stored under
 * "my_locations" become one page each after the home page, and a detached and reattached fragment
 * rebuilds those pages. With no favourites, the place picker's answer becomes the fixed home
 * place. Each test starts the activity and lets its work run through settle before reading views
 * and the location store. The region preference is written before every test, so each start sees
 * the same region.
 */
package app.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import app.weather.AlertSubscriber
import app.weather.CurrentLocationStore
import com.jaldavia.app.JaldaViaActivity
import com.jaldavia.app.location.JaldaViaLocation
import com.jaldavia.app.views.search.SelectPlaceActivity
import com.rd.PageIndicatorView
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
import standin.StandInServerRule

/** "My weather" on the main screen: the home page, one page per favourite, and the place picker while location is off. */
@RunWith(RobolectricTestRunner::class)
class LocationsFragmentTest {
    @get:Rule
    val standIn = StandInServerRule()

    @Before
    fun region() {
        val app = ApplicationProvider.getApplicationContext<Context>()
        // commit writes synchronously, so the value is in place before the activity reads the
        // preferences, where apply could still be pending.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.pref_key_region), "NL").commit()
    }

    /**
     * A favourite with only an id, a name and a country code, which is all these tests need from
     * it.
     */
    private fun place(id: String, name: String) = JaldaViaLocation().apply { this.id = id; this.name = name; countryCode = "be" }

    private fun settle() = repeat(20) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(50)
    }

    @Test
    fun onePagePerFavouriteAfterTheHomePage() {
        // The favourites are written before the activity is built, so it finds them on its first
        // start.
        val favourites = AlertSubscriber(ApplicationProvider.getApplicationContext(), "my_locations")
        favourites.add(place("1000202", "Gent"))
        favourites.add(place("1000201", "Antwerpen"))
        val activity = Robolectric.buildActivity(JaldaViaActivity::class.java).setup().get()
        settle()

        val pager = activity.findViewById<ViewPager2>(R.id.pager)
        // Two favourites give three pages: the home page at 0, Gent at 1 and Antwerpen at 2, in
        // the order they were added. The indicator must count the same three.
        assertEquals(3, pager.adapter!!.itemCount)
        assertEquals(3, activity.findViewById<PageIndicatorView>(R.id.page_indicator).count)
        // Moving to page 1 must show the first favourite added in the title.
        pager.currentItem = 1
        settle()
        assertEquals("Gent", activity.findViewById<TextView>(R.id.myWeatherTitle).text.toString())
    }

    @Test
    fun aViewMadeAgainGetsItsPages() {
        AlertSubscriber(ApplicationProvider.getApplicationContext(), "my_locations").add(place("1000202", "Gent"))
        val activity = Robolectric.buildActivity(JaldaViaActivity::class.java).setup().get()
        settle()

        // Detaching and attaching destroys and recreates the fragment's view. The new pager must
        // get an adapter with the home page plus Gent, two pages.
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<LocationsFragment>().first()
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        settle()
        assertEquals(2, fragment.requireView().findViewById<ViewPager2>(R.id.pager).adapter!!.itemCount)
    }

    @Test
    fun withoutLocationThePickedPlaceBecomesTheHomePage() {
        val activity = Robolectric.buildActivity(JaldaViaActivity::class.java).setup().get()
        settle()
        // no favourites: the home page and the "add a favourite" page
        assertEquals(2, activity.findViewById<ViewPager2>(R.id.pager).adapter!!.itemCount)

        // With location off, the home page offers the fixed-location entry, and a click must start
        // the place picker for a result.
        activity.findViewById<TextView>(R.id.fixed_location).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SelectPlaceActivity::class.java.name, picker.intent.component!!.className)
        // Feeds the picker's answer back as the system would, with the chosen place in the
        // "location" extra.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra("location", place("1000202", "Gent")))
        settle()
        // The picked place is stored as the fixed place, and using it is switched on.
        assertEquals("1000202", CurrentLocationStore(activity).getFixedLocationOr(null).id)
        assertTrue(CurrentLocationStore(activity).isFixedLocationUsed)
        // and the selected place, which the lightning and radar screens open
        assertEquals("1000202", CurrentLocationStore(activity).readSelectedLocation().id)
        assertEquals("Gent", activity.findViewById<TextView>(R.id.myWeatherTitle).text.toString())
        // Once a place is fixed, the entry for picking one is gone from the layout.
        assertEquals(null, activity.findViewById<TextView>(R.id.fixed_location))
    }
}
