// Stand-in for the AppNexus ad SDK's settings (the ad service is not rebuilt): the stand-in fetches no ads, so
// the transport setting has nothing to change.
package com.appnexus.opensdk;

public final class SDKSettings {
    public static void useHttps(boolean useHttps) {
    }
}
