/*
 * Sends screen views, events and user properties to Firebase Analytics and also records page views
 * through CxenseTracker. The tracking methods read the lateinit analytics field, so initialize
 * must run before any of them.
 */
package app.weather

import android.app.Activity
import android.content.Context
import android.os.Bundle
import app.consent.ConsentOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.jaldavia.app.location.JaldaViaLocation
import timber.log.Timber

object AnalyticsTracker {

    private lateinit var analytics: FirebaseAnalytics

    fun initialize(context: Context) {
        analytics = FirebaseAnalytics.getInstance(context)
        analytics.setAnalyticsCollectionEnabled(true)
    }

    fun trackScreenView(screenName: String, screenClass: String) {
        analytics.logEvent("screen_view", Bundle().apply {
                putString("screen_name", screenName)
                putString("screen_class", screenClass)
        })
        Timber.d("name: " + screenName + "  class: " + screenClass)
    }

    fun setCurrentScreen(activity: Activity, screenName: String?) {
        // A null screen name skips both trackers.
        if (screenName == null) return

        CxenseTracker.trackPageView(screenName)

        // Firebase gets the name with a leading slash, so "home" becomes "/home", while Cxense
        // gets it unchanged.
        analytics.setCurrentScreen(activity, "/$screenName", null)
    }

    fun trackMemberTier(isPremium: Boolean) {
        analytics.setUserProperty("member_tier", if (isPremium) "Premium" else "Free")
    }

    fun logEvent(screenName: String?) {
        // The screen name is also used as the Firebase event name, so a null name is logged as
        // "no_screen_name".
        val screenName = screenName ?: "no_screen_name"

        CxenseTracker.trackPageView(screenName)

        val consent = ConsentOptions
        val params = Bundle().apply {
            // The value is the consent version tag followed by the chosen option, for example "new
            // | " plus chosenOption().
            putString("cmChosenOption", (if (consent.isNewVersion()) "new | " else "old | ") + consent.chosenOption())
        }
        analytics.logEvent(screenName, params)
    }

    fun trackLocations(locations: List<JaldaViaLocation>) {
        // Uses the default ", " separator, so two locations give "Name1 - CC1, Name2 - CC2", and
        // an empty list sets an empty string.
        val usersLocations = locations
                .joinToString { "${it.name} - ${it.countryCode}" }

        analytics.setUserProperty("user_location", usersLocations)
    }

}
