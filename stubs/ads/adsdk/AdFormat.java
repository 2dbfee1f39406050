// Stand-in for the ad SDK that Ads.java wraps (the ad service is not rebuilt): the formats a banner may take.
package adsdk;

public enum AdFormat {
    BANNER,
    NATIVE
}
