// Stand-in for the ad SDK that Ads.java wraps (the ad service is not rebuilt): it keeps the consent and
// the user id that the app hands it.
package adsdk;

import identity.ExternalId;

public final class AdSdk {
    private static boolean consentRequired;
    private static String consentString;
    private static ExternalId userId;

    public static void setConsentRequired(boolean required) {
        consentRequired = required;
    }

    public static void setConsentString(String consent) {
        consentString = consent;
    }

    public static void setUserId(ExternalId id) {
        userId = id;
    }
}
