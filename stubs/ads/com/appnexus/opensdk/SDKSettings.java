// Stand-in for the AppNexus ad SDK's settings (the ad service is not rebuilt): whether ads are fetched
// over HTTPS.
package com.appnexus.opensdk;

public final class SDKSettings {
    private static boolean https;

    public static void useHttps(boolean useHttps) {
        https = useHttps;
    }
}
