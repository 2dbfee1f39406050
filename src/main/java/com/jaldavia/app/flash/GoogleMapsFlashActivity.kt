/*
 * Hosts the flash map screen, whose up button closes the activity, and passes incoming intents on
 * to the GoogleMapsFlashFragment found by id. At creation and on every new intent it checks for
 * the message alarm action and shows that alarm's title and message in a dialog. New intents that
 * carry a flash location or a location update the fragment, and a location is saved to
 * LocationStore first. The billing listener is registered in onStart and removed in onStop, so
 * billing callbacks arrive only while the activity is started.
 */
package com.jaldavia.app.flash

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.compose.runtime.internal.StabilityInferred
import billing.BillingManager
import billing.BillingState
import com.jaldavia.app.R
import com.jaldavia.app.location.JaldaViaLocation
import com.jaldavia.app.services.fcm.PushNotificationsService
import com.jaldavia.app.views.AskForCookiesActivity
import com.jaldavia.app.views.base.LocationAwareActivity
import consent.ConsentManager
import databinding.ActivityFlashBinding
import storage.LocationStore

@StabilityInferred(parameters = 0)
class GoogleMapsFlashActivity : LocationAwareActivity(), BillingManager.Listener {
    /**
     * Bound in onCreate, so reading it earlier throws.
     */
    private lateinit var ui: ActivityFlashBinding
    /**
     * Assigned in onCreate, which runs before the onStart and onStop calls that use it.
     */
    private lateinit var billing: BillingManager

    /**
     * Show an alarm message in an AlertDialog if the message alarm intent is received
     */
    private fun handleAlarmIntent(intent: Intent?) {
        if (intent?.action == null) return
        // A relaunch from recents carries the same alarm intent, so without this check its dialog
        // would appear again.
        if ((intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) return // from history: do nothing

        // show message dialog
        when (intent.action) {
            "com.jaldavia.app.MESSAGE_ALARM" -> {
                val builder = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)

                val title = intent.getStringExtra("title")
                val body = intent.getStringExtra("message")
                // A missing extra leaves that part unset, so an alarm with neither still shows a
                // dialog with only the OK button.
                if (title != null) builder.setTitle(title)
                if (body != null) builder.setMessage(body)
                // The null listener means OK just dismisses the dialog.
                builder.setPositiveButton(android.R.string.ok, null).show()
            }
        }
    }

    override fun onBillingStateChanged(state: BillingState) {
        // Only FREE_USER leads to consent work, and other states are ignored.
        if (state == BillingState.FREE_USER) {
            ConsentManager.initialize(this) {
                // Runs in the callback passed to initialize, so the cookie screen opens only after
                // consent setup has reported back.
                if (ConsentManager.shouldAskForCookies()) startActivity(Intent(this, AskForCookiesActivity::class.java))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ui = ActivityFlashBinding.inflate(layoutInflater)
        setContentView(ui.root)
        setSupportActionBar(ui.toolbar)

        // Covers the launch intent, while later intents arrive through onNewIntent.
        this.handleAlarmIntent(this.intent)

        this.billing = BillingManager.getInstance(this)
        supportActionBar?.setTitle(R.string.nav_flash)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // When the fragment is not found, the fragment calls below are skipped, but the location
        // is still saved and the alarm is still checked.
        val fragment = supportFragmentManager.findFragmentById(R.id.flashFragment) as? GoogleMapsFlashFragment
        if (intent.hasExtra("flash_location")) {
            // The flash is read from this intent before showPendingFlash, so the flash shown is
            // the one just delivered.
            fragment?.readFlashFromIntent(intent)
            fragment?.showPendingFlash()
        }
        val location = intent.getParcelableExtra<JaldaViaLocation>("location")
        if (location != null) {
            // Saved before the fragment is notified, so the store already holds the new location
            // when the fragment is told.
            LocationStore(this).saveLocation(location)
            fragment?.onLocationChanged(true)
        }

        //check for message alarm:
        this.handleAlarmIntent(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        PushNotificationsService.onActivityResumed(this)
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister call in onStop.
        this.billing.register(this@GoogleMapsFlashActivity)
    }

    override fun onStop() {
        super.onStop()
        this.billing.unregister(this@GoogleMapsFlashActivity)
    }

    override fun screenName(): String {
        return getString(R.string.track_id_flash)
    }

    /**
     * Asks the flash fragment to refresh.
     */
    override fun onBillingRefresh() {
        val fragment = supportFragmentManager.findFragmentById(R.id.flashFragment) as? GoogleMapsFlashFragment
        fragment?.refreshIfVisible()
    }

    override fun onLocationPermissionResult(granted: Boolean?, wasGrantedAlready: Boolean) {
        super.onLocationPermissionResult(granted, wasGrantedAlready)

        // no location stored yet: let the fragment handle it
        if (LocationStore.getSavedLocation(this) == null) {
            (supportFragmentManager.findFragmentById(R.id.flashFragment) as? GoogleMapsFlashFragment)?.onLocationMissing()
        }
    }
}
