// Stand-in for the Google Mobile Ads API (the ad service is not rebuilt): the listener of an ad view.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    /** The stand-in's ads always load, so it never calls this; a listener may still override it. */
    public void onAdFailedToLoad(LoadAdError error) {
    }
}
