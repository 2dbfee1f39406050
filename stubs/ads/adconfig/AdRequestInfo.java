// Stand-in for the ad SDK that Ads.java wraps (the ad service is not rebuilt): the ad unit a view asks for.
package adconfig;

public final class AdRequestInfo {
    private final String adUnitId;

    public AdRequestInfo(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
