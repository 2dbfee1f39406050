/*
 * Volley HTTP stack that opens connections through an OkHttp client with one certificate pin.
 * Every connection passes through createConnection, so pointAtStandIn may rewrite any request URL
 * first.
 */
package com.jaldavia.app.api.volley;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

import android.content.Context;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * HttpStack using OkHttp with certificate pinning enabled.
 */
public class OkHttpStack extends HurlStack {
    /**
     * Setting that points every host under ".example" at a stand-in server, e.g.
     * -Dweather.hosts=http://127.0.0.1:8089: https://HOST/PATH?QUERY is then asked of
     * http://127.0.0.1:8089/HOST/PATH?QUERY (README, "stubs/").
     */
    public static final String HOSTS_PROPERTY = "weather.hosts";

    private final OkUrlFactory mFactory;

    public OkHttpStack(Context context) throws Exception {
        // Only alerts.forecast.example is pinned; other hosts get the default certificate checks.
        OkHttpClient client = new OkHttpClient.Builder()
                .certificatePinner(new CertificatePinner.Builder()
                        .add("alerts.forecast.example", "sha256/KotoY3fefRi83RAZc8Abo7+P+cmZDfVj54YWvji8nNo=")
                        .build()
                )
                .build();
        mFactory = new OkUrlFactory(client);
    }

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        return mFactory.open(pointAtStandIn(url));
    }

    public static URL pointAtStandIn(URL url) throws MalformedURLException {
        String standIn = System.getProperty(HOSTS_PROPERTY);
        // The URL is returned unchanged when the property is unset or the host name does not end
        // in .example.
        if (standIn == null || !url.getHost().endsWith(".example")) {
            return url;
        }
        // The original scheme and port are dropped and the host becomes the first path segment,
        // while getFile keeps the path and query.
        return new URL(standIn + "/" + url.getHost() + url.getFile());
    }
}
