/*
 * Robolectric tests that start LocationDetailActivity with a place's geo_id, name and country code
 * as intent extras, and let the main looper run while StandInServerRule answers its requests. They
 * then check the rendered feed. Visible text is gathered by walking the view tree through classic
 * TextViews and through Compose semantics nodes, so the checks work whichever toolkit draws a
 * card. The favourite switch is checked against the AlertSubscriber store named "my_locations".
 * The unit test reads the feed, changes a preference in SettingsActivity, and reads the feed
 * again. Each step that starts asynchronous work is followed by settle(), and the assertions rely
 * on it.
 */
package com.jaldavia.app.views.localweather

import android.content.Intent
import android.os.Looper
import android.preference.ListPreference
import android.preference.PreferenceFragment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.compose.ui.platform.ViewRootForTest
import androidx.recyclerview.widget.RecyclerView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import app.weather.AlertSubscriber
import com.jaldavia.app.views.settings.SettingsActivity
import nl.weerplaza.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandInServerRule

/** A place opened from search: its feed from the weather server, and the switch that makes it a favourite or not. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class LocationDetailActivityTest {
    @get:Rule
    val standIn = StandInServerRule()

    @Test
    fun showsThePlacesFeedAndItsSwitchAddsAndRemovesTheFavourite() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), LocationDetailActivity::class.java)
            .putExtra("geo_id", "1000101").putExtra("name", "Amsterdam").putExtra("country_code", "nl")
        // Builds and resumes the activity with the extras and attaches its window, so views are
        // laid out and findable; settle() then lets the feed's responses arrive and render.
        val activity = Robolectric.buildActivity(LocationDetailActivity::class.java, intent).setup().visible().get()
        settle()

        val texts = texts(activity.window.decorView)
        assertTrue(texts.contains("Amsterdam"))
        assertTrue(texts.contains("Weather now"))
        assertTrue(texts.contains("Now"))
        // At least one text must be a whole temperature with a degree sign, such as "12°" or
        // "-3°"; the minus is optional and decimals do not match.
        assertTrue(texts.any { it.matches(Regex("-?\\d+°")) })

        // The store is opened by name, so the checks below read what the switch wrote under
        // "my_locations".
        val favourites = AlertSubscriber(activity, "my_locations")
        val switch = activity.findViewById<SwitchCompat>(R.id.favorite)
        // The place must start outside the favourites, so the first click adds it and the second
        // click removes it.
        assertFalse(switch.isChecked)
        switch.performClick()
        settle()
        assertTrue(favourites.contains("1000101"))
        // The confirmation is found by the same tree walk, so any visible view showing that exact
        // text satisfies it.
        assertTrue(texts(activity.window.decorView).contains("Amsterdam added to your favourites"))

        switch.performClick()
        settle()
        assertFalse(favourites.contains("1000101"))
    }

    /**
     * A 640dp-high screen, instead of the class's 2000dp, keeps the feed taller than the window,
     * so scrolling to its end can recycle the row holding the switch and scrolling back binds it
     * again.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun theSwitchTurnedOnStaysOnAfterAScrollToTheEndAndBack() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), LocationDetailActivity::class.java)
            .putExtra("geo_id", "1000401").putExtra("name", "Ischgl").putExtra("country_code", "at")
        val activity = Robolectric.buildActivity(LocationDetailActivity::class.java, intent).setup().visible().get()
        settle()
        activity.findViewById<SwitchCompat>(R.id.favorite).performClick()
        settle()

        // Walks up from the switch through its parents to the first RecyclerView, which is the
        // feed holding the switch's row; first() throws if no ancestor is a RecyclerView.
        val feed = generateSequence(activity.findViewById<View>(R.id.favorite).parent) { it.parent }.filterIsInstance<RecyclerView>().first()
        // itemCount - 1 is the last position: with 10 items it scrolls to position 9, and the !!
        // throws if no adapter is set.
        feed.scrollToPosition(feed.adapter!!.itemCount - 1)
        settle()
        feed.scrollToPosition(0)
        settle()
        // The switch is looked up again because the earlier view may have been recycled; after
        // rebinding it must still be checked and the store must still hold the id.
        assertTrue(activity.findViewById<SwitchCompat>(R.id.favorite).isChecked)
        assertTrue(AlertSubscriber(activity, "my_locations").contains("1000401"))
    }

    @Test
    fun aSkiPlacesCardTurnsToSunAndMoonAndToWinterSports() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), LocationDetailActivity::class.java)
            .putExtra("geo_id", "1000401").putExtra("name", "Ischgl").putExtra("country_code", "at")
        val activity = Robolectric.buildActivity(LocationDetailActivity::class.java, intent).setup().visible().get()
        settle()

        // click() finds the Compose node carrying this exact text, runs the click action of it or
        // of its nearest clickable ancestor, and settles before the text check.
        click(activity.window.decorView, "Sun & moon")
        assertTrue(texts(activity.window.decorView).any { it.startsWith("Day length") })
        click(activity.window.decorView, "Winter sports")
        assertTrue(texts(activity.window.decorView).any { it.contains("Top") })
    }

    @Test
    fun aTemperatureUnitChosenInSettingsShowsInTheFeed() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), LocationDetailActivity::class.java)
            .putExtra("geo_id", "1000101").putExtra("name", "Amsterdam").putExtra("country_code", "nl")
        // Each call builds a new activity, so the feed is drawn with whatever unit the preferences
        // hold at that moment; the first degree text is parsed by dropping its last character, so
        // "12°" becomes 12.
        fun temperature(): Int {
            val activity = Robolectric.buildActivity(LocationDetailActivity::class.java, intent).setup().visible().get()
            settle()
            return texts(activity.window.decorView).first { it.matches(Regex("-?\\d+°")) }.dropLast(1).toInt()
        }
        val celsius = temperature()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        settle()
        // Settings hosts a framework PreferenceFragment in the container with id fragment; setting
        // the ListPreference value stores "fahrenheit" under unit_temperature.
        val fragment = settings.get().fragmentManager.findFragmentById(R.id.fragment) as PreferenceFragment
        (fragment.findPreference("unit_temperature") as ListPreference).value = "fahrenheit"
        // The settings screen is paused before the feed is opened again, as it would be when the
        // user leaves it.
        settings.pause()
        // Converts the first reading with F = C × 1.8 + 32 and allows 1.5 degrees either way: 12
        // °C gives 53.6, so a feed showing 53, 54 or 55 passes.
        assertEquals(celsius * 1.8 + 32, temperature().toDouble(), 1.5)
    }

    /** Taps the Compose element whose text is [text]: the click of the element or of the nearest one around it. */
    private fun click(root: View, text: String) {
        // Searches the views depth first until it meets a Compose root; inside it the unmerged
        // semantics tree is searched level by level, with each generated list holding the children
        // of the previous one, until a level is empty. The first node whose Text list has an exact
        // match wins, and the result is null if no composition holds the text.
        fun find(v: View): SemanticsNode? = when (v) {
            is ViewRootForTest -> generateSequence(listOf(v.semanticsOwner.unmergedRootSemanticsNode)) { it.flatMap { n -> n.children }.ifEmpty { null } }
                .flatten().firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }
            is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        var node = find(root)
        // Climbs from the matched text node to the nearest ancestor with an OnClick action,
        // because the text is often inside the clickable; if there is none, node ends as null and
        // the !! below throws.
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    /**
     * Alternates draining the main looper with 50 ms real sleeps, 30 times (about 1.5 s), so work
     * that finishes on background threads can post back and run in a later pass.
     */
    private fun settle() = repeat(30) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(50)
    }

    private fun texts(v: View): List<String> {
        // A view that is not visible is skipped with all its children, so a visible child under a
        // hidden parent is never reached.
        if (v.visibility != View.VISIBLE) return emptyList()
        // A TextView's own text comes before anything below it.
        val own = listOfNotNull((v as? TextView)?.text?.toString())
        // A Compose host contributes its semantics texts instead of its child views.
        return own + when (v) {
            is ViewRootForTest -> compose(v.semanticsOwner.unmergedRootSemanticsNode)
            is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else -> emptyList()
        }
    }

    /**
     * Collects every Text value of a node, then of its children depth first; nodes without Text
     * add nothing, and Compose visibility is not checked here.
     */
    private fun compose(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { compose(it) }
}
