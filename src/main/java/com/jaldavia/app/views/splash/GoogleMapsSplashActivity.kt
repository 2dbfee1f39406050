/*
 * Hosts the splash map fragment and reacts to incoming intents. Handling an intent can store a
 * selected location and force the fragment to reload, or show an alert built from the intent's
 * extras. The same handling runs on launch and when a new intent reaches an existing instance.
 * Location and permission callbacks look up the fragment in its container and ask it to refresh,
 * or to open favorites when no location is saved. A push token update is requested on every
 * resume.
 */
package com.jaldavia.app.views.splash

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import app.databinding.ActivitySplashBinding
import app.weather.CurrentLocationStore
import com.jaldavia.app.location.JaldaViaLocation
import com.jaldavia.app.services.fcm.PushNotificationsService
import com.jaldavia.app.views.base.LocationBaseActivity
import nl.weerplaza.app.R

class GoogleMapsSplashActivity : LocationBaseActivity() {
    private lateinit var binding: ActivitySplashBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The intent is handled before the toolbar is set up, so a location extra can be stored at
        // this point.
        handleIntent(intent)

        setSupportActionBar(binding.toolbar)

        supportActionBar?.let { ab ->
            ab.setTitle(R.string.nav_splash)
            ab.setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Intents that reach a running instance get the same handling as the launch intent.
        handleIntent(intent)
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

        PushNotificationsService.requestTokenUpdate(this)
    }

    private fun handleIntent(intent: Intent?) {
        // An intent without an action is ignored, even if it carries a location.
        if (intent != null && intent.action != null) {
            // A launch from the recent-tasks history is skipped, so an old location or alert is
            // not applied a second time.
            if (intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY != 0) {
                return
            }

            val action = intent.action
            val location = intent.getParcelableExtra<JaldaViaLocation>("location")

            // The location is saved first, and then the fragment reloads with reload set to true.
            if (location != null) {
                CurrentLocationStore(this).setSelectedLocation(location)
                val fragment = supportFragmentManager.findFragmentById(R.id.splashFragment)
                if (fragment is GoogleMapsSplashFragment) {
                    fragment.loadData(true)
                }
            }

            // Title and message are both optional. The OK button has no listener, so it only
            // dismisses the dialog.
            if (action == "com.jaldavia.app.MESSAGE_ALARM") {
                val dialog = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                val title = intent.getStringExtra("title")
                val message = intent.getStringExtra("message")

                if (title != null) {
                    dialog.setTitle(title)
                }

                if (message != null) {
                    dialog.setMessage(message)
                }

                dialog.setPositiveButton(android.R.string.ok, null).show()
            }
        }
    }

    override fun screenName(): String = getString(R.string.track_id_splash)

    override fun onLocationReady() {
        // Any fragment in that container that is not a GoogleMapsSplashFragment is left alone.
        val fragment = supportFragmentManager.findFragmentById(R.id.splashFragment)
        if (fragment is GoogleMapsSplashFragment) {
            fragment.refreshIfVisible()
        }
    }

    override fun onPermissionsGranted(granted: Boolean?, wasGrantedAlready: Boolean) {
        super.onPermissionsGranted(granted, wasGrantedAlready)
        // Favorites open whenever no location is saved, whatever the value of granted.
        if (CurrentLocationStore.getSavedLocation(this) == null) {
            val fragment = supportFragmentManager.findFragmentById(R.id.splashFragment)
            if (fragment is GoogleMapsSplashFragment) {
                fragment.openFavorites()
            }
        }
    }
}
