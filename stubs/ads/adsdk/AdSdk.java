// Stand-in for the ad SDK that Ads.java wraps (the ad service is not rebuilt): it takes the consent and
// the user id that the app hands it; with no ad server there is nothing to send them to.
package adsdk;

import identity.ExternalId;

public final class AdSdk {
    public static void setConsentRequired(boolean required) {
    }

    public static void setConsentString(String consent) {
    }

    public static void setUserId(ExternalId id) {
    }
}
