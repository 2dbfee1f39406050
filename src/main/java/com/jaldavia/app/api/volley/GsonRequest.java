/*
 * Volley request that decodes the response body with Gson into the given Type and passes the
 * result to the base class's listener. The constructors chain to the full one, defaulting to GET
 * and the shared Gson from GsonFactory. Decoding happens in parseNetworkResponse, which reports
 * charset and JSON errors as a ParseError result rather than throwing.
 */
package com.jaldavia.app.api.volley;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.jaldavia.app.api.gson.GsonFactory;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

/**
 * Request whose response body is parsed with Gson.
 */
public class GsonRequest<T> extends BaseRequest<T> {
    private final Gson mGson;
    private final Type mType;

    public GsonRequest(String url, Type type, Listener<T> listener, ErrorListener errorListener) {
        this(Method.GET, url, type, listener, errorListener);
    }

    public GsonRequest(int method, String url, Type type, Listener<T> listener, ErrorListener errorListener) {
        this(method, GsonFactory.get(), url, type, listener, errorListener);
    }

    public GsonRequest(int method, Gson gson, String url, Type type, Listener<T> listener, ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        mGson = gson;
        mType = type;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header; Volley's parser falls back to
            // ISO-8859-1 when none is given.
            String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // These headers decide whether DiskBasedCache keeps the response and for how long.
            Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
            return Response.success(mGson.<T>fromJson(body, mType), cacheEntry);
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch(JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }
}
