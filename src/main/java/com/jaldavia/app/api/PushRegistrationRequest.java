/*
 * Registers a subscriber by POSTing a PushRegistration as JSON and reading back a
 * PushRegistrationResponse. It extends BaseRequest instead of GsonRequest, so it does its own Gson
 * work, using the shared GsonFactory instance to both write the body and parse the reply. Volley
 * asks for the body and content type when sending, then passes the raw reply to
 * parseNetworkResponse.
 */
package com.jaldavia.app.api;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.jaldavia.app.api.gson.GsonFactory;
import com.jaldavia.app.api.volley.BaseRequest;
import com.jaldavia.app.model.PushRegistration;
import com.jaldavia.app.model.PushRegistrationResponse;

import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;

public class PushRegistrationRequest extends BaseRequest<PushRegistrationResponse> {
    private final PushRegistration mRegistration;

    public PushRegistrationRequest(PushRegistration registration, Response.Listener<PushRegistrationResponse> listener, Response.ErrorListener errorListener) {
        // The target is the host with a single appended path segment, subscriber.
        super(Request.Method.POST, Uri.parse("https://app.weatherfeed.example").buildUpon()
                .appendPath("subscriber")
                .build()
                .toString(), listener, errorListener);

        mRegistration = registration;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Serialized only when Volley asks for the body, so changes made to the registration
        // object after construction but before dispatch are still sent.
        String body = GsonFactory.get().toJson(mRegistration);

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
    protected Response<PushRegistrationResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, with Volley's default used when the
            // header names none; the cache headers are parsed so the cache entry follows the
            // server's caching rules, and a bad charset or malformed JSON becomes a ParseError.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Cache.Entry cache = HttpHeaderParser.parseCacheHeaders(response);
            return Response.success(GsonFactory.get().fromJson(json, PushRegistrationResponse.class), cache);
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonParseException e) {
            return Response.error(new ParseError(e));
        }
    }
}
