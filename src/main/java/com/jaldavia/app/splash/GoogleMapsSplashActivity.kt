/*
 * Hosts the splash screen: it inflates a bound layout with a toolbar and reacts to launch intents.
 * Intents reach handleIntent from onCreate, only on first creation, and from onNewIntent. A
 * "location" extra is stored through LocationHelper, and the splash fragment is told to move to
 * it. The MESSAGE_ALARM action shows an alert with an optional title and message. Refresh and
 * permission callbacks are forwarded to the fragment looked up by R.id.splashFragment.
 */
package com.jaldavia.app.splash

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import com.jaldavia.app.R
import databinding.ActivitySplashBinding
import location.LocationHelper
import com.jaldavia.app.location.JaldaViaLocation
import com.jaldavia.app.services.fcm.PushNotificationsService
import com.jaldavia.app.views.base.BaseActivity

class GoogleMapsSplashActivity : BaseActivity() {
    private lateinit var ui: ActivitySplashBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ui = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(ui.root)

        // Runs before the toolbar is set up, so a dialog raised here still appears over the
        // finished layout; a recreated activity has handled its intent already.
        if (savedInstanceState == null) handleIntent(intent)
        setSupportActionBar(ui.toolbar)
        supportActionBar?.apply {
            setTitle(R.string.nav_splash)
            setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        // An intent with no action is dropped whole, even when it carries a location extra.
        if (intent == null || intent.action == null) return

        val flags = intent.flags

        // Don't handle the intent again if this activity is launched from history
        if (flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY != 0) return

        val action = intent.action

        // The location is handled whatever the action is, so any intent with an action and this
        // extra moves the map.
        val location = intent.getParcelableExtra<JaldaViaLocation>("location")
        if (location != null) {
            val locationHelper = LocationHelper(this)
            locationHelper.update(location)

            // If the fragment is absent or of another type, the move is skipped, but
            // LocationHelper has already stored the new location.
            val fragment = supportFragmentManager.findFragmentById(R.id.splashFragment) as? GoogleMapsSplashFragment
            fragment?.moveToLocation(true)
        }

        if (action == "com.jaldavia.app.MESSAGE_ALARM") {
            val builder = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)

            val title = intent.getStringExtra("title")
            val message = intent.getStringExtra("message")

            if (title != null) builder.setTitle(title)
            if (message != null) builder.setMessage(message)

            // A null listener means OK only dismisses the dialog.
            builder.setPositiveButton(android.R.string.ok, null).show()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The Up arrow closes this activity instead of navigating to a parent screen.
                finish()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, not only at creation.
        PushNotificationsService.updateRegistration(this)
    }

    override fun screenName(): String {
        return getString(R.string.track_id_splash)
    }

    override fun refreshSplashFragment() {
        val fragment = supportFragmentManager.findFragmentById(R.id.splashFragment) as? GoogleMapsSplashFragment
        fragment?.reloadIfAvailable()
    }

    override fun onLocationPermissionResult(granted: Boolean?, wasGrantedAlready: Boolean) {
        super.onLocationPermissionResult(granted, wasGrantedAlready)

        // Data reloads only when checkPermission returns null, whatever value granted holds.
        if (LocationHelper.checkPermission(this) == null) {
            val fragment = supportFragmentManager.findFragmentById(R.id.splashFragment) as? GoogleMapsSplashFragment
            fragment?.reloadData()
        }
    }
}
