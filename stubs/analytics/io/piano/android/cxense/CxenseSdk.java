// Stand-in for the Cxense (Piano) tracking SDK (not served; the tracking service is not rebuilt): it
// keeps the configuration the app sets and writes each pushed page view to the Android log.
package io.piano.android.cxense;

import android.util.Log;

import io.piano.android.cxense.model.PageViewEvent;

public final class CxenseSdk {
    private static final CxenseSdk INSTANCE = new CxenseSdk();
    private final Configuration configuration = new Configuration();

    public static CxenseSdk getInstance() {
        return INSTANCE;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public void pushEvents(PageViewEvent... events) {
        for (PageViewEvent event : events) {
            Log.i("Cxense", "page view " + event.getLocation() + " on " + event.getSiteId());
        }
    }

    public static final class Configuration {
        private final ConsentSettings consentSettings = new ConsentSettings();
        private CredentialsProvider credentialsProvider;

        public void setCredentialsProvider(CredentialsProvider credentialsProvider) {
            this.credentialsProvider = credentialsProvider;
        }

        public ConsentSettings getConsentSettings() {
            return consentSettings;
        }
    }

    /** Which uses the user allows; each setter returns the settings for the next. */
    public static final class ConsentSettings {
        private boolean required, pageViews, recommendations, segments, device, ads;

        public ConsentSettings consentRequired(boolean value) { required = value; return this; }
        public ConsentSettings pvAllowed(boolean value) { pageViews = value; return this; }
        public ConsentSettings recsAllowed(boolean value) { recommendations = value; return this; }
        public ConsentSettings segmentAllowed(boolean value) { segments = value; return this; }
        public ConsentSettings deviceAllowed(boolean value) { device = value; return this; }
        public ConsentSettings adAllowed(boolean value) { ads = value; return this; }
    }
}
