// Stand-in for the ad SDK that Ads.java wraps (the ad service is not rebuilt): what a banner is built
// from, the zone (its ad unit) and its size, and the hook that adds the app's targeting to a request.
package banner;

import android.content.Context;

import adconfig.AdRequestInfo;
import adsdk.AdFormat;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

public final class BannerAdBuilder {
    public interface TargetingCustomizer {
        void customize(AdManagerAdView view, AdManagerAdRequest.Builder builder, AdRequestInfo requestInfo);
    }

    final String zone;
    final AdSize size;
    TargetingCustomizer customizer;

    public BannerAdBuilder(Context context, String zone, AdSize size, AdFormat[] formats) {
        this.zone = zone;
        this.size = size;
    }

    public void setTargetingCustomizer(TargetingCustomizer customizer) {
        this.customizer = customizer;
    }

    /** The request for the zone, with the app's targeting added. */
    public AdManagerAdRequest buildRequest(AdManagerAdView view) {
        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
        if (customizer != null) customizer.customize(view, builder, new AdRequestInfo(zone));
        return builder.build();
    }

    public String getZone() {
        return zone;
    }

    public AdSize getSize() {
        return size;
    }
}
