// Stand-in for the ad SDK that Ads.java wraps (the ad service is not rebuilt): a user id from a source.
package identity;

public final class ExternalId {
    private final String source;
    private final String id;

    public ExternalId(String source, String id) {
        this.source = source;
        this.id = id;
    }
}
