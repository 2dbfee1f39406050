// Stand-in for the Cxense (Piano) tracking SDK's page view (see CxenseSdk): the site and the page's
// location; the builder takes the SDK's eleven fields and keeps those two.
package io.piano.android.cxense.model;

public final class PageViewEvent {
    private final String siteId;
    private final String location;

    private PageViewEvent(String siteId, String location) {
        this.siteId = siteId;
        this.location = location;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getLocation() {
        return location;
    }

    public static final class Builder {
        private final String siteId;
        private final String location;

        public Builder(String siteId, String location, String contentId, String referrer, String goalId,
                String pageName, String url, String userId, String externalUserId, String consent, String userAgent) {
            this.siteId = siteId;
            this.location = location != null ? location : url;
        }

        public PageViewEvent build() {
            return new PageViewEvent(siteId, location);
        }
    }
}
