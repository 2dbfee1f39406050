// Stand-in for the Google Mobile Ads API (the ad service is not rebuilt): start-up of the ad service,
// which has nothing to start here.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    public static void initialize(Context context) {
    }
}
