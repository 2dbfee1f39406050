/*
 * Builds a Volley request for observation map data that Gson parses into a ChannelResponse;
 * responses are kept out of Volley's cache.
 */
package com.jaldavia.app.api;

import com.android.volley.Response;
import com.jaldavia.app.api.volley.GsonRequest;
import com.jaldavia.app.model.ChannelResponse;

public class ChannelRequest extends GsonRequest<ChannelResponse> {
    public ChannelRequest(boolean extreme, Response.Listener<ChannelResponse> listener, Response.ErrorListener errorListener) {
        // The extreme flag only appends the type=extreme query, and false leaves the path with no
        // query at all.
        super(
                "https://api.weatherfeed.example/v2/maps/obs/nl" + (extreme ? "?type=extreme" : ""),
                ChannelResponse.class,
                listener,
                errorListener
        );

        setShouldCache(false);
    }
}
