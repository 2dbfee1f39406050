/*
 * Hosts a WebViewFragment full screen under a toolbar, configured from the launching intent's
 * extras. onCreate reads the extras, sets the title and either adds a new fragment or looks up the
 * restored one. The fragment reports back through the HostListener callbacks: fullscreen hides or
 * shows the action bar and title changes update it. Back presses go to the fragment first, and a
 * location change hands off to the splash flow and closes this screen.
 */
package com.jaldavia.app.views.webview

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.ActionBar
import app.databinding.ActivityNativeAdsWebviewBinding
import com.jaldavia.app.ads.Ads
import com.jaldavia.app.location.JaldaViaLocation
import com.jaldavia.app.model.showSplashLocation
import com.jaldavia.app.views.base.BaseActivity
import nl.weerplaza.app.R

class NativeAdsWebViewActivity : BaseActivity(), WebViewFragment.HostListener {

    companion object

    private lateinit var binding: ActivityNativeAdsWebviewBinding

    private var actionBar: ActionBar? = null

    private var title: String? = null
    private var screenTitleLower: String? = null
    private var url: String? = null
    private var targetZone: Ads.TargetZone? = null
    private var doOverride: Boolean = false
    private var analytics: String? = null
    private var webViewFragment: WebViewFragment? = null

    /**
     * Copies the extras into fields before the fragment is built from them; do_override defaults
     * to true when the extra is absent.
     */
    private fun readIntentExtras() = intent.apply {
        title = getStringExtra("title")
        url = getStringExtra("url")
        targetZone = getParcelableExtra("target_zone")
        doOverride = getBooleanExtra("do_override", true)
        analytics = getStringExtra("analytics")
    }

    override fun getPendingUrl(): String? = null

    /**
     * Passes the new location to showSplashLocation and then closes this web view.
     */
    override fun onLocationChanged(location: JaldaViaLocation) {
        showSplashLocation(location)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityNativeAdsWebviewBinding.inflate(layoutInflater)

        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        actionBar = supportActionBar

        readIntentExtras()
        title?.let{
            setTitle(it)
            // The lower-cased title is what screenName later reports; without a title it stays
            // null.
            screenTitleLower = it.lowercase()
        }

        actionBar?.setDisplayHomeAsUpEnabled(true)

        // On recreation the fragment manager restores the existing fragment, so a new one is only
        // added on first creation; after recreation back presses go to the restored one.
        if (savedInstanceState == null) {

            webViewFragment = WebViewFragment.newInstanceWithOptions(
                title, url, true, targetZone, doOverride, false, analytics
            )

            supportFragmentManager.beginTransaction()
                .add(
                    R.id.fragment_container,
                    webViewFragment!!
                ).commit()
        } else {
            // Keeps the reference needed by onBackPressed; the cast yields null if no fragment is
            // in the container.
            webViewFragment = supportFragmentManager.findFragmentById(R.id.fragment_container) as WebViewFragment?
        }
    }

    override fun onBackPressed() {
        // The fragment gets the back press first, and only when it does not report it as handled
        // does the activity's default back behaviour run.
        if (webViewFragment?.handleBackPress() == true) {
            // handled by the fragment
        } else {
            super.onBackPressed()
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow closes the activity instead of navigating to a parent.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onFullscreenChanged(fullscreen: Boolean) {
        // Returns without doing anything when no action bar is set.
        val actionBar = supportActionBar ?: return

        if (fullscreen) {
            actionBar.hide()
        } else {
            actionBar.show()
        }
    }

    override fun onTitleChanged(newTitle: String) {
        actionBar?.title = newTitle
    }

    override fun screenName(): String? = screenTitleLower
}
