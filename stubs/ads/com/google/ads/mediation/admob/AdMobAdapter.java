// Stand-in for the Google Mobile Ads API (the ad service is not rebuilt): the key of AdMob's extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
