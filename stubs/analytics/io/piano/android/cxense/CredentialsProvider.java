// Stand-in for the Cxense (Piano) tracking SDK's credentials (see CxenseSdk).
package io.piano.android.cxense;

public interface CredentialsProvider {
    String getDmpPushPersistentId();

    String getUsername();

    String getApiKey();
}
