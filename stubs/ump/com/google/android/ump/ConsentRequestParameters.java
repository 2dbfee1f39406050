// Stand-in for Google's consent platform (see UserMessagingPlatform): request settings (none are used).
package com.google.android.ump;

public final class ConsentRequestParameters {
    public static final class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
