// Stand-in for the ad SDK that Ads.java wraps (the ad service is not rebuilt): a user id from a source.
package identity;

public final class ExternalId {
    public ExternalId(String source, String id) {
    }
}
