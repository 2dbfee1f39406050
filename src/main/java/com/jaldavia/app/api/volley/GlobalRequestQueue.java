/*
 * Holds one app-wide Volley queue that caches responses under the app cache directory and sends
 * through OkHttpStack. init must run before get, which returns null until then.
 */
package com.jaldavia.app.api.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;

/**
 * Provides the shared RequestQueue.
 */
public class GlobalRequestQueue {
    private static RequestQueue sQueue;

    public static RequestQueue get() {
        return sQueue;
    }

    public static void init(Context context) throws Exception {
        sQueue = new RequestQueue(
                new DiskBasedCache(context.getCacheDir()),
                new BasicNetwork(new OkHttpStack(context))
        );
        sQueue.start();
    }
}
