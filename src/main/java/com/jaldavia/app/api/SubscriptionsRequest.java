/*
 * POSTs a subscriber's subscriptions as JSON to a path built from the subscriber id and reports
 * success with no payload. The listener receives null, and only the reply's cache headers are
 * read.
 */
package com.jaldavia.app.api;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.jaldavia.app.api.gson.GsonFactory;
import com.jaldavia.app.api.volley.BaseRequest;
import com.jaldavia.app.model.JaldaviaSubscriptions;

import java.io.UnsupportedEncodingException;

public class SubscriptionsRequest extends BaseRequest<Void> {
    private final JaldaviaSubscriptions mJaldaviaSubscriptions;

    public SubscriptionsRequest(String id, JaldaviaSubscriptions jaldaviaSubscriptions, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        // appendPath encodes the id as a single path segment, so an id containing a slash cannot
        // add extra segments between subscriber and subscriptions.
        super(Request.Method.POST, Uri.parse("https://app.weatherfeed.example").buildUpon()
                .appendPath("subscriber")
                .appendPath(id)
                .appendPath("subscriptions")
                .build()
                .toString(), listener, errorListener);

        mJaldaviaSubscriptions = jaldaviaSubscriptions;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Serialized through the shared GsonFactory instance at the moment Volley asks for the
        // body.
        String body = GsonFactory.get().toJson(mJaldaviaSubscriptions);

        try {
            return body.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }

    @Override
    protected Response<Void> parseNetworkResponse(NetworkResponse response) {
        // The reply body is never read, so any response that reaches parsing is delivered as
        // success whatever it contains.
        Cache.Entry cache = HttpHeaderParser.parseCacheHeaders(response);
        return Response.success(null, cache);
    }
}
