/*
 * Asks a geo-IP service for the device's IP-based location, parsed into GeoIpResponse. Caching is
 * off, so each request goes to the network.
 */
package com.jaldavia.app.api.geoip;

import com.android.volley.Response;
import com.jaldavia.app.api.volley.GsonRequest;

public class GeoIpRequest extends GsonRequest<GeoIpResponse> {

    public GeoIpRequest(Response.Listener<GeoIpResponse> listener, Response.ErrorListener errorListener) {
        super("https://freegeoip.net/json", GeoIpResponse.class, listener, errorListener);
        setShouldCache(false);
    }
}
