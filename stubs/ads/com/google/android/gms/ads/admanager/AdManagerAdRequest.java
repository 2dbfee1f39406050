// Stand-in for the Google Mobile Ads API (the ad service is not rebuilt): an ad request and its
// targeting, kept so the app and its tests can read what a request carries.
package com.google.android.gms.ads.admanager;

import android.location.Location;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class AdManagerAdRequest {
    private final Map<Class<?>, Bundle> extras;
    private final Map<String, String> customTargeting;

    private AdManagerAdRequest(Builder builder) {
        extras = new HashMap<>(builder.extras);
        customTargeting = new HashMap<>(builder.customTargeting);
    }

    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return extras.get(adapterClass);
    }

    public Map<String, String> getCustomTargeting() {
        return customTargeting;
    }

    public static final class Builder {
        private final Map<Class<?>, Bundle> extras = new HashMap<>();
        private final Map<String, String> customTargeting = new HashMap<>();

        public Builder setLocation(Location location) {
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            extras.put(adapterClass, networkExtras);
            return this;
        }

        public Builder setContentUrl(String contentUrl) {
            // This stub drops the content URL, unlike the Google Mobile Ads SDK, whose request
            // keeps it for getContentUrl.
            return this;
        }

        public Builder setPublisherProvidedId(String publisherProvidedId) {
            // This stub also drops the publisher-provided id, which the SDK's request keeps.
            return this;
        }

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.put(key, value);
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(this);
        }
    }
}
