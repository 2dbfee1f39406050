/*
 * Reads the latitude and longitude entry stored under a country key and parses it into
 * LatLongResponse, without using Volley's cache.
 */
package com.jaldavia.app.api;

import com.android.volley.Response;
import com.jaldavia.app.api.volley.GsonRequest;
import com.jaldavia.app.model.LatLongResponse;

public class latLongForCountryRequest extends GsonRequest<LatLongResponse> {
    public latLongForCountryRequest(String country, Response.Listener<LatLongResponse> listener, Response.ErrorListener errorListener) {
        // The country replaces the placeholder exactly as given, with no URL encoding, so "nl"
        // gives country_key_nl.
        super(
                "https://api.weatherfeed.example/v2/kvs/country_key_%COUNTRY%?authkey=YOUR_AUTH_KEY"
                        .replace("%COUNTRY%", country),
                LatLongResponse.class,
                listener,
                errorListener
        );

        setShouldCache(false);

    }
}
