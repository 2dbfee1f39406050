// Stand-in for the Google Mobile Ads native ad (the ad service is not rebuilt): the ad's texts.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();
}
