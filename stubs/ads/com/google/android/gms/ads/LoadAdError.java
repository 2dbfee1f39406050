// Stand-in for the Google Mobile Ads API (the ad service is not rebuilt): why an ad failed to load; the stand-in's ads never fail.
package com.google.android.gms.ads;

public final class LoadAdError {
}
