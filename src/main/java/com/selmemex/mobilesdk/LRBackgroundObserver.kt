package com.selmemex.mobilesdk

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import f5.SdkSettings

/**
 * Registered as a lifecycle observer, ON_START and ON_STOP mark the app moving between foreground
 * and background.
 */
class LRBackgroundObserver : LifecycleObserver {

    // Called when the application is in background
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {

    }

    // Called when the application is in foreground
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
        // Execute the refresh only if the SDK is enabled
        if (SdkSettings.isEnabled() && !SdkSettings.isRefreshing()) {
            // Guarding on isRefreshing keeps a quick background and foreground cycle from starting
            // a second refresh while one is running.
            SdkSettings.startRefresh()
        }
    }
}
