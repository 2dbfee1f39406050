// Stand-in for the ad SDK that Ads.java wraps (the ad service is not rebuilt): why an ad did not load.
package adsdk;

public final class AdLoadError {
    private final String message;

    public AdLoadError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
