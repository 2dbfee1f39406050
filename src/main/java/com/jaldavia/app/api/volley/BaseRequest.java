package com.jaldavia.app.api.volley;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

/**
 * Base request for the API.
 */
public abstract class BaseRequest<T> extends Request<T> {
    /**
     * Endpoints are built under this base by baseUrl; the constructor itself takes any full url.
     */
    private static final Uri BASE_URI = Uri.parse("https://api.forecast.example/v1");

    private final Listener<T> mListener;

    public BaseRequest(int method, String url, Listener<T> listener, ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    /**
     * Returns a {@link Uri.Builder} object with the given path segments, starting from the API base url.
     */
    public static Uri.Builder baseUrl(String... pathSegments) {
        // Each segment is appended in order and encoded, so a slash inside a segment does not add
        // a level.
        Uri.Builder uriBuilder = BASE_URI.buildUpon();
        for(String pathSegment : pathSegments) {
            uriBuilder.appendPath(pathSegment);
        }
        return uriBuilder;
    }

    @Override
    protected void deliverResponse(T response) {
        // Called on the delivery thread only for successful responses; errors go to the
        // ErrorListener.
        mListener.onResponse(response);
    }
}
