package com.jaldavia.app.api.volley;

import ab.g;
import ab.w_2;
import ab.x_2;

import android.content.Context;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HttpStack using OkHttp with certificate pinning enabled.
 */
public class OkHttpStack extends HurlStack {
    private final x_2 mFactory;

    public OkHttpStack(Context context) throws Exception {
        // Only the listed host is pinned; connections to other hosts, including the API base, use
        // normal certificate checks.
        w_2 client = new w_2.b_2()
                .d(new g.a_2()
                        .a("alerts.forecast.example", "sha256/KotoY3fefRi83RAZc8Abo7+P+cmZDfVj54YWvji8nNo=")
                        .b()
                )
                .b();
        // Volley's HurlStack keeps working unchanged because this factory hands back plain
        // HttpURLConnection objects backed by the client.
        mFactory = new x_2(client);
    }

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        return mFactory.b(url);
    }
}
