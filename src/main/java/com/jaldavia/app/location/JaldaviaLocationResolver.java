/*
 * Ties device location updates to the one BaseActivity passed to the constructor. It registers for
 * application-wide lifecycle callbacks and ignores every other activity. When its activity is
 * created, it restores the last raw location from saved state, reposts it, and starts observing a
 * LocationLiveData. Each new location is posted sticky on the default EventBus, and a network
 * request turns it into a JaldaViaLocation that is posted sticky and saved to
 * CurrentLocationStore. When its activity is destroyed, it unregisters and drops the activity
 * reference.
 */
package com.jaldavia.app.location;

import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import app.location.LocationLiveData;
import app.weather.CurrentLocationStore;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jaldavia.app.ads.Ads;
import com.jaldavia.app.api.LocationByLatLonSearchRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.views.base.BaseActivity;

import de.greenrobot.event.EventBus;

/**
 * Watches lifecycle events for the one BaseActivity it was built with, then turns device location
 * updates into a JaldaViaLocation posted on the EventBus.
 */
public class JaldaviaLocationResolver implements Application.ActivityLifecycleCallbacks,
        Observer<Location> {
    private static final String TAG = "LocationResolver";
    private final CurrentLocationStore mLocationStore;
    /**
     * Set to null in onActivityDestroyed, after which the identity checks in the callbacks compare
     * against null.
     */
    private BaseActivity mActivity;
    /**
     * Follows start and stop of the owned activity only.
     */
    private boolean mActivityStarted;
    /**
     * The last raw location seen; it is saved into and restored from the activity's instance
     * state.
     */
    private Location mCurrentLocation;

    private int mResolveGooglePlayRequestCode = 0;
    private int mSettingsRequestCode = 0;
    private boolean mResolvingError = false;

    public JaldaviaLocationResolver(BaseActivity activity) {
        mActivity = activity;
        // Registration covers every activity in the application, which is why each callback first
        // checks the activity's identity.
        activity.getApplication().registerActivityLifecycleCallbacks(this);
        mLocationStore = new CurrentLocationStore(activity.getApplicationContext());
    }

    private void resolveJaldaViaLocation(final Location location) {
        LocationByLatLonSearchRequest jaldaViaLocationRequest = new LocationByLatLonSearchRequest(location, new Response.Listener<JaldaViaLocation>() {
            @Override
            public void onResponse(JaldaViaLocation response) {
                // Attaches the raw device fix and replaces the server's coordinates with the
                // device's, so the posted location points at the device and not at the place the
                // server matched.
                response.location = location;

                JaldaViaLocation currentLocation = EventBus.getDefault().getStickyEvent(JaldaViaLocation.class);

                response.latitude = location.getLatitude();
                response.longitude = location.getLongitude();

                // Posts only when there is no sticky JaldaViaLocation yet or the place id changed,
                // so subscribers aren't notified again for movement inside the same place; the
                // store is updated either way.
                if(currentLocation == null || !response.id.equals(currentLocation.id))
                    EventBus.getDefault().postSticky(response);

                mLocationStore.setSavedLocation(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // 1000 * 60 * 60 * 2 = 7,200,000 milliseconds, which is two hours.
        jaldaViaLocationRequest.setMinTtl(1000 * 60 * 60 * 2);
        // Tagging the request with this resolver lets the queue find its requests by tag, for
        // example to cancel them together.
        jaldaViaLocationRequest.setTag(JaldaviaLocationResolver.this);

        GlobalRequestQueue.get().add(jaldaViaLocationRequest);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        if (activity != mActivity)
            return;

        if (savedInstanceState != null) {
            // Restores the fix that onActivitySaveInstanceState stored under the same key.
            mCurrentLocation = savedInstanceState.getParcelable("mp_location_resolver_location");
        }

        // Reposts the restored raw Location so subscribers have a position before the first live
        // update arrives.
        if (mCurrentLocation != null)
            EventBus.getDefault().postSticky(mCurrentLocation);

        // Observing with the activity as LifecycleOwner means onChanged only runs while the
        // activity is at least started, and LiveData removes the observer when the activity is
        // destroyed.
        LocationLiveData live = new LocationLiveData((BaseActivity) activity);
        live.observe(mActivity, this);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity != mActivity)
            return;

        activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        mActivity = null;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // The key must match the one read in onActivityCreated.
        if (mCurrentLocation != null)
            outState.putParcelable("mp_location_resolver_location", mCurrentLocation);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity != mActivity)
            return;

        mActivityStarted = true;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity != mActivity)
            return;

        mActivityStarted = false;
    }

    @Override
    public void onChanged(@Nullable Location location) {
        // A non-null location that differs from mCurrentLocation is sent to be resolved, stored
        // and posted.
        if (location != null && location.equals(mCurrentLocation) == false) {
            // The request is queued first, but its response comes back later. The raw Location
            // below is posted at once, so subscribers get a Location event now and a
            // JaldaViaLocation event only after the lookup succeeds.
            resolveJaldaViaLocation(location);
            mCurrentLocation = location;
            EventBus.getDefault().postSticky(mCurrentLocation);
            Ads.setLocation(mCurrentLocation);
        }
    }

    public void setGooglePlayServicesErrorRequestCode(int requestCode) {
        mResolveGooglePlayRequestCode = requestCode;
    }

    public void setLocationSettingsRequestCode(int requestCode) {
        mSettingsRequestCode = requestCode;
    }
}
