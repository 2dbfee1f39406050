/*
 * Hosts the flash map fragment found under R.id.flashFragment and passes intents, location events
 * and permission results on to it. Alarm intents from push messages open an OK dialog, both on
 * first launch and when the intent arrives while the activity already exists. Between onStart and
 * onStop the activity listens to the subscription manager and shows the consent form when the user
 * becomes a free user. Each resume also asks for a push token update.
 */
package com.jaldavia.app.views.maps

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import app.databinding.ActivityFlashBinding
import app.map.BaseMapFragment
import app.weather.CurrentLocationStore
import com.jaldavia.app.location.JaldaViaLocation
import com.jaldavia.app.services.fcm.PushNotificationsService
import com.jaldavia.app.views.base.LocationBaseActivity
import consent.ConsentManager
import nl.weerplaza.app.R
import subscription.SubscriptionManager
import subscription.SubscriptionState

class GoogleMapsFlashActivity : LocationBaseActivity(), SubscriptionManager.SubscriptionStateListener {

    private lateinit var ui: ActivityFlashBinding

    /**
     * Check if the start intent contains extra's from the Push Notification Service. If yes, show an Alert Dialog.
     */
    private fun handleAlarmIntent(intent: Intent?) {
        // Intents with no action, such as plain launches, show no dialog; the title and message
        // extras are each optional.
        if (intent?.action != null) {
            // Avoid intent being handled twice.
            if (intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY != 0) return
            when (intent.action) {
                "com.jaldavia.app.MESSAGE_ALARM" -> {
                    val builder: AlertDialog.Builder = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                    val title = intent.getStringExtra("title")
                    val message = intent.getStringExtra("message")
                    if (title != null) builder.setTitle(title)
                    if (message != null) builder.setMessage(message)
                    builder.setPositiveButton(android.R.string.ok, null)
                        .show()
                }
                else -> {}
            }
        }
    }

    /**
     * Only a change to FREE_USER shows the consent form; any other state does nothing.
     */
    override fun onStateChanged(state: SubscriptionState) {
        if (state == SubscriptionState.FREE_USER) {
            ConsentManager.showConsentForm(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ui = ActivityFlashBinding.inflate(layoutInflater)
        setContentView(ui.root)
        setSupportActionBar(ui.toolbar)
        // This handles an alarm intent that started the activity, while onNewIntent handles the
        // ones delivered after it exists.
        handleAlarmIntent(intent)
        supportActionBar?.setTitle(R.string.nav_flash)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The safe cast gives null when the fragment is missing or of another type, so the calls
        // below then do nothing.
        val fragment = supportFragmentManager.findFragmentById(R.id.flashFragment) as? GoogleMapsFlashFragment
        if (intent.hasExtra("flash_location")) {
            fragment?.readFlashFromIntent(intent)
            fragment?.showInitialFlash()
        }
        // The location is stored before loadData(true) runs, so it is in place when the fragment
        // reloads.
        val location = intent.getParcelableExtra<JaldaViaLocation?>("location")
        if (location != null) {
            CurrentLocationStore(this).setSelectedLocation(location)
            fragment?.loadData(true)
        }
        // The dialog is handled after the fragment updates, so an intent carrying both a flash and
        // an alarm has both take effect.
        handleAlarmIntent(intent)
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
        // Requests a push token update every time the activity comes back to the foreground.
        PushNotificationsService.requestTokenUpdate(this)
    }

    override fun onStart() {
        super.onStart()
        // The listener is added here and removed in onStop, so the consent form is only triggered
        // while the activity is started and the manager does not keep a stopped activity as a
        // listener.
        SubscriptionManager.addSubscriptionStateListener(this)
    }

    override fun onStop() {
        super.onStop()
        SubscriptionManager.removeSubscriptionStateListener(this)
    }

    override fun screenName(): String = getString(R.string.track_id_flash)

    override fun onLocationReady() {
        val fragment = supportFragmentManager.findFragmentById(R.id.flashFragment) as? GoogleMapsFlashFragment
        fragment?.refreshOverlays()
    }

    override fun onPermissionsGranted(granted: Boolean?, wasGrantedAlready: Boolean) {
        super.onPermissionsGranted(granted, wasGrantedAlready)
        // Open the favorites picker when no location has been stored yet
        if (CurrentLocationStore.getSavedLocation(this) == null) {
            // The fragment is typed as BaseMapFragment, so openFavorites is called through that
            // base type.
            val fragment: BaseMapFragment? = supportFragmentManager.findFragmentById(R.id.flashFragment) as? GoogleMapsFlashFragment
            fragment?.openFavorites()
        }
    }

}
