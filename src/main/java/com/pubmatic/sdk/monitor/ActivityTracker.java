/*
 * Follows an application's activity lifecycle to keep a weak reference to the most recently
 * resumed activity and to forward resume, pause and close events to one listener. Events arrive
 * only between register, which stores the listener and installs the callbacks, and unregister,
 * which removes them and drops the reference.
 */
package com.pubmatic.sdk.monitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    @Nullable
    public WeakReference<Activity> currentActivity;

    @Nullable
    private ActivityTrackerListener listener;

    private boolean activityResumed = false;

    /* Application whose activity lifecycle is tracked. */
    private Application application;

    public ActivityTracker(final Application application) {
        this.application = application;
    }

    @Nullable
    public Activity getCurrentActivity() {
        return currentActivity != null ? currentActivity.get() : null;
    }

    public void unregister(){
        application.unregisterActivityLifecycleCallbacks(this);
        currentActivity = null;
    }

    public void register(ActivityTrackerListener listener) {
        this.listener = listener;
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Replaced on each resume; the weak reference lets the activity be collected once it is
        // gone.
        this.currentActivity = new WeakReference<Activity>(activity);
        if(listener != null) listener.onActivityResumed(activity);
        activityResumed = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if(listener != null) listener.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the destroy of the current activity clears it; an earlier activity's destroy leaves
        // the one resumed since then in place.
        if(!activityResumed && listener != null) listener.onActivityClosed(activity);
        if(currentActivity != null && currentActivity.get() == activity) {
            currentActivity.clear();
            currentActivity = null;
        }
        // The flag marks a resume since the last destroy, so a destroy counts as a close only when
        // none happened: after A resumes, B resumes and B is destroyed, no close is reported; if A
        // is then paused and destroyed, it is.
        activityResumed = false;
    }

    interface ActivityTrackerListener {

        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);

        void onActivityClosed(Activity activity);

    }

}
