/*
 * Drives the main activity under Robolectric through the intents that reach it. These are a plain
 * start, drawer entries, alarm intents carrying a place or message link, view links to the
 * forecast site, a permission answer, a region change and a link followed inside the news tab's
 * page. open builds the activity for an intent and runs the main looper for a while. started then
 * pulls the next activity it launched, skipping permission requests, so assertions see only opened
 * screens. The region preference is written before each test.
 */
package com.jaldavia.app

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.preference.PreferenceManager
import android.webkit.WebView
import android.widget.Button
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.jaldavia.app.intro.WeatherplazaIntroActivity
import com.jaldavia.app.location.JaldaViaLocation
import com.jaldavia.app.views.CurrentAndExtremesActivity
import com.jaldavia.app.views.EnsemblesActivity
import com.jaldavia.app.views.faq.FaqAndFeedbackActivity
import com.jaldavia.app.views.galderel.GaldeRelActivity
import com.jaldavia.app.views.maps.GoogleMapsFlashActivity
import com.jaldavia.app.views.satellite.SatelliteActivity
import com.jaldavia.app.views.settings.SettingsActivity
import com.jaldavia.app.views.subscriptions.SubscribeActivity
import com.jaldavia.app.views.webview.NativeAdsWebViewActivity
import nl.weerplaza.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServerRule
import kotlin.reflect.KClass

/** The main screen: its first tab, the drawer's entries, and the alarm intents and links that land on it. */
@RunWith(RobolectricTestRunner::class)
class JaldaViaActivityTest {
    @get:Rule
    val standIn = StandInServerRule()

    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Before
    fun region() {
        // Written with commit so the activity starts in this region; the region-change test
        // depends on it differing from the region it writes later.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.pref_key_region), "NL").commit()
    }

    @Test
    fun startsOnMyWeatherWithTheBottomBar() {
        val activity = open(Intent(Intent.ACTION_MAIN))
        // A plain start selects the "my weather" tab and page 0. With no location yet, the
        // no-location header is among the shown texts.
        assertEquals(R.id.nav_my_weather, activity.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId)
        assertEquals(0, activity.findViewById<ViewPager2>(R.id.view_pager).currentItem)
        assertTrue(shownTexts(activity).contains(activity.getString(R.string.no_location_header)))
    }

    @Test
    fun eachDrawerEntryOpensItsScreen() {
        // Maps drawer menu ids to the activity each must start; three entries share the same web
        // view activity.
        val screens: Map<Int, KClass<out Activity>> = mapOf(
            R.id.nav_tutorial to WeatherplazaIntroActivity::class, R.id.nav_remove_ads to SubscribeActivity::class,
            R.id.nav_our_apps to GaldeRelActivity::class, R.id.nav_15_days to EnsemblesActivity::class,
            R.id.nav_current to CurrentAndExtremesActivity::class, R.id.nav_weerplaza_live to NativeAdsWebViewActivity::class,
            R.id.nav_wintersport to NativeAdsWebViewActivity::class, R.id.nav_world_weather to NativeAdsWebViewActivity::class,
            R.id.nav_sun to SatelliteActivity::class, R.id.nav_flash to GoogleMapsFlashActivity::class,
            R.id.nav_settings to SettingsActivity::class, R.id.nav_feedback to FaqAndFeedbackActivity::class)
        val activity = open(Intent(Intent.ACTION_MAIN))
        val drawer = activity.findViewById<NavigationView>(R.id.navigation_view).menu
        for (i in 0 until drawer.size()) {
            val entry = drawer.getItem(i)
            // Menu entries missing from the map are skipped.
            val screen = screens[entry.itemId] ?: continue
            (activity as NavigationView.OnNavigationItemSelectedListener).onNavigationItemSelected(entry)
            // The entry's title is the failure message, so a failing check names the entry. The
            // listener is called directly rather than through a drawer click.
            assertEquals(entry.title.toString(), screen.java.name, started(activity).component!!.className)
        }
    }

    @Test
    fun alarmsAndLinksLandOnTheirScreens() {
        val gent = JaldaViaLocation("1000202", "Gent", 51.05, 3.72, "BE", null)
        // A rain alarm carrying a place opens on the splash tab.
        val radar = open(Intent("com.jaldavia.app.SPLASH_ALARM").putExtra("location", gent))
        assertEquals(R.id.nav_splash, radar.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId)

        // The message link comes without a scheme, and the started screen's "url" extra must have
        // https added in front.
        val message = open(Intent("com.jaldavia.app.MESSAGE_ALARM").putExtra("url", "app.forecast.example/weernieuws/"))
        assertEquals("https://app.forecast.example/weernieuws/", started(message).getStringExtra("url"))

        // An extremes link opens the extremes screen with current values off and the last path
        // segment as its sub type.
        val extremes = started(open(link("https://app.forecast.example/actueel/extremen/mintemp")))
        assertEquals(CurrentAndExtremesActivity::class.java.name, extremes.component!!.className)
        assertFalse(extremes.getBooleanExtra("show_current", true))
        assertEquals("mintemp", extremes.getStringExtra("sub_type"))
        // a link without its type segment still opens the screen
        for (path in listOf("actueel", "actueel/extremen"))
            assertEquals(CurrentAndExtremesActivity::class.java.name,
                started(open(link("https://app.forecast.example/$path"))).component!!.className)
        // a link of another domain whose name ends in the same letters opens no page
        val foreign = open(link("https://otherforecast.example/page"))
        // Drains every started activity and checks that none is the web view screen.
        assertTrue(generateSequence { shadowOf(foreign).nextStartedActivity }.none { it.component?.className == NativeAdsWebViewActivity::class.java.name })

        // The "r" query value is passed on as the selected region, here "zuid".
        val ensembles = started(open(link("https://app.forecast.example/15daagse?type=gfs&r=zuid")))
        assertEquals("zuid", ensembles.getStringExtra("selected_region"))

        // A news link selects the news tab instead of starting another screen.
        val news = open(link("https://www.forecast.example/weerinhetnieuws/"))
        assertEquals(R.id.nav_weather_in_the_news, news.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId)
    }

    @Test
    fun anInterruptedPermissionRequestGrantsNothing() {
        val activity = open(Intent(Intent.ACTION_MAIN))
        // Takes the first permission request made on start, skipping any other activity started
        // before it.
        val request = generateSequence { shadowOf(activity).nextStartedActivity }.first { it.action == PackageManager.ACTION_REQUEST_PERMISSIONS }
        // the system's answer to an interrupted request: no permissions, no results
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, arrayOf<String>()).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(0)))
        // The result is handled on the main looper, so it must run before checking.
        shadowOf(Looper.getMainLooper()).idle()
        // after a grant the screen goes on to ask for notifications
        assertTrue(generateSequence { shadowOf(activity).nextStartedActivity }.none { it.action == PackageManager.ACTION_REQUEST_PERMISSIONS })
    }

    @Test
    fun aRegionChangeStartsTheMainScreenAnew() {
        // setup then pause leaves the activity paused, as when the user has left it.
        val main = Robolectric.buildActivity(JaldaViaActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().pause()
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.pref_key_region), "DE").commit()
        // Resuming after the region changed must make the activity start the main screen again,
        // and started returns that intent.
        val restart = started(main.resume().get())
        // a standard activity is made anew for an intent that clears the top; a single-top one would only get it as a new intent
        assertEquals(ActivityInfo.LAUNCH_MULTIPLE, app.packageManager.getActivityInfo(restart.component!!, 0).launchMode)
        // Masking both flags lets CLEAR_TOP alone pass, while CLEAR_TOP with SINGLE_TOP would give
        // their sum and fail.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, restart.flags and (Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
        // the new one runs in the new region, so it asks for no further restart
        val again = Robolectric.buildActivity(JaldaViaActivity::class.java, restart).setup().pause().resume().get()
        // Starting the restart intent's component again would mean a restart loop.
        assertTrue(generateSequence { shadowOf(again).nextStartedActivity }.none { it.component == restart.component })
    }

    @Test
    fun theNewsTabsRainRadarLinkShowsItsCountryOnTheRadarTab() {
        val activity = open(Intent(Intent.ACTION_MAIN)) as JaldaViaActivity
        val tabs = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation_view)
        tabs.selectedItemId = R.id.nav_weather_in_the_news
        shadowOf(Looper.getMainLooper()).idle()
        // ViewPager2's fragment adapter tags its fragments "f" plus the item id, which equals the
        // position for a default adapter. This finds the news tab's fragment.
        val news = activity.supportFragmentManager.findFragmentByTag("f" + activity.findViewById<ViewPager2>(R.id.view_pager).currentItem)!!
        val web = news.requireView().findViewById<WebView>(R.id.web_view)
        // Calls the web view client as the page would when following a rain radar link for a
        // country.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://app.forecast.example/regenradar/land/belgie")
        // Up to about two seconds of looper runs and pauses for the tab change and the radar's
        // load.
        repeat(40) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        assertEquals(R.id.nav_splash, tabs.selectedItemId)
        // The location button shows the country taken from the link's last segment.
        assertEquals("Belgie", activity.findViewById<Button>(R.id.location_button).text.toString())
    }

    /** The screen the activity started (a permission request is the system's, not a screen). */
    private fun started(activity: Activity): Intent = generateSequence { shadowOf(activity).nextStartedActivity }
        .first { it.action != android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS }

    /**
     * An ACTION_VIEW intent, as a browser or another app sends for a link.
     */
    private fun link(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url))

    private fun open(intent: Intent): Activity {
        // setClass aims every intent at the main activity whatever its action or data, so no
        // manifest match is needed.
        val activity = Robolectric.buildActivity(JaldaViaActivity::class.java, intent.setClass(app, JaldaViaActivity::class.java)).setup().get()
        repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(30) }
        return activity
    }

    /**
     * Collects the text of every TextView under the window, depth first; buttons count too, as
     * they are TextViews.
     */
    private fun shownTexts(activity: Activity): List<String> {
        val texts = mutableListOf<String>()
        fun walk(v: android.view.View) {
            if (v is android.widget.TextView) texts += v.text.toString()
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return texts
    }
}
