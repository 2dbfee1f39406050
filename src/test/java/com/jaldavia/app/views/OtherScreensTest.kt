/*
 * Robolectric tests for screens reached from the drawer's lists, driven through their views with
 * answers from the StandInServerRule's server. They cover the current-weather pager and its switch
 * to extremes, and the ensemble list with its detail screen and region dialog. They also cover the
 * web page activity's link handling, recreation and back navigation. settle pumps the main looper
 * with real pauses so answers from other threads are applied. tapFirstModel returns the Intent
 * started by the first row of the ensemble list, and the detail tests open it in turn.
 */
package com.jaldavia.app.views

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import com.jaldavia.app.location.JaldaViaLocation
import com.jaldavia.app.model.splashLocationPublisher
import com.jaldavia.app.views.webview.NativeAdsWebViewActivity
import nl.weerplaza.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInServerRule

/** The screens opened from the drawer's lists: current and extremes, ensembles, and a web page. */
@RunWith(RobolectricTestRunner::class)
class OtherScreensTest {
    @get:Rule
    val standIn = StandInServerRule()

    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Test
    fun currentWeatherStartsOnTheAskedSubtypeAndSwitchesToTheExtremes() {
        val activity = Robolectric.buildActivity(CurrentAndExtremesActivity::class.java,
            Intent(context, CurrentAndExtremesActivity::class.java).putExtra("sub_type", "wind")).setup().get()
        settle()
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)
        assertEquals(4, pager.adapter!!.count) // temperatuur, neerslag, wind, zicht
        // Index 2 is the wind page, the third of four, matching the sub_type extra.
        assertEquals(2, pager.currentItem)
        activity.findViewById<View>(R.id.switch_button).performClick()
        // The same pager now holds the three extremes pages.
        assertEquals(3, pager.adapter!!.count) // maxtemp, mintemp, windstoten
        assertEquals("Extremes", activity.supportActionBar!!.title)
    }

    @Test
    fun aModelOpensItsGraphsForTheChosenRegion() {
        val detail = Robolectric.buildActivity(EnsembleDetailActivity::class.java, tapFirstModel()).setup().get()
        assertEquals("Ensemble Midden", detail.supportActionBar!!.title)
        detail.findViewById<View>(R.id.action_button).performClick()
        // The latest dialog is the one the action button just opened, and its list holds the
        // regions.
        val regions = (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView
        // Item 2 is the third region, and the title follows it to Zuid.
        shadowOf(regions).performItemClick(2)
        assertEquals("Ensemble Zuid", detail.supportActionBar!!.title)
    }

    @Test
    fun aRegionThatMatchesNoneShowsTheFirst() {
        // "noordoost" matches none of the regions, so the detail screen falls back to the first
        // one, Noord.
        val opened = tapFirstModel().putExtra("selected_region", "noordoost")
        val detail = Robolectric.buildActivity(EnsembleDetailActivity::class.java, opened).setup().get()
        assertEquals("Ensemble Noord", detail.supportActionBar!!.title)
    }

    @Test
    fun aWebPageLoadsOnceAndItsRainRadarLinkOpensTheRadarForThatPlace() {
        val url = "https://app.forecast.example/weernieuws/"
        // Opened with do_override set to true; openWebPage leaves that extra out.
        val activity = Robolectric.buildActivity(NativeAdsWebViewActivity::class.java,
            Intent(context, NativeAdsWebViewActivity::class.java).putExtra("url", url).putExtra("do_override", true)).setup().get()
        val web = activity.findViewById<WebView>(R.id.web_view)
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        // A reload count of zero means setup loaded the page exactly once.
        assertEquals(0, shadowOf(web).reloadInvocations)
        val shown = mutableListOf<JaldaViaLocation>()
        // Collects every location published while the link is handled, and is unsubscribed before
        // the assertions so later tests are unaffected.
        val subscription = splashLocationPublisher.subscribe { shown += it }
        // Calls the client directly, as the WebView would when a radar link is tapped.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://app.forecast.example/regenradar/europa")
        settle()
        subscription.unsubscribe()
        // The europa link publishes exactly one location, a country or continent, and the web page
        // finishes.
        assertEquals(1, shown.size)
        assertTrue(shown[0].isCountryOrContinent)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aRecreatedWebPageGetsAVideoClientForItsNewView() {
        // recreate destroys and rebuilds the activity with a new WebView, so the chrome client
        // must be set again on the new view.
        val activity = openWebPage().recreate().get()
        assertNotNull(shadowOf(activity.findViewById<WebView>(R.id.web_view)).webChromeClient)
    }

    @Test
    fun backOnARecreatedWebPageGoesBackInItsHistory() {
        val activity = openWebPage().recreate().get()
        val web = activity.findViewById<WebView>(R.id.web_view)
        // With history to return to, back must step back within the page instead of finishing the
        // activity.
        shadowOf(web).setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertFalse(activity.isFinishing)
    }

    private fun openWebPage() = Robolectric.buildActivity(NativeAdsWebViewActivity::class.java,
        Intent(context, NativeAdsWebViewActivity::class.java).putExtra("url", "https://app.forecast.example/weerfoto")).setup()

    /** The models' list from the stand-in, its first row tapped: the detail screen's intent. */
    private fun tapFirstModel(): Intent {
        val list = Robolectric.buildActivity(EnsemblesActivity::class.java).setup().get()
        settle()
        val rows = list.findViewById<RecyclerView>(R.id.recycler_view)
        // Measuring and laying out give the RecyclerView a size; without one it binds no rows, and
        // findViewHolderForAdapterPosition would return null.
        rows.measure(0, 0); rows.layout(0, 0, 1000, 2000)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The Intent the tap started is taken from the shadow instead of launching the detail
        // screen.
        return shadowOf(list).nextStartedActivity
    }

    /**
     * Forty rounds of idling plus a 50 ms real sleep, about 2 s in total, give background answers
     * time to arrive.
     */
    private fun settle() = repeat(40) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(50)
    }
}
