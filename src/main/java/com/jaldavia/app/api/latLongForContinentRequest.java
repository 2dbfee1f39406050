/*
 * Reads the latitude and longitude entry stored under a continent key and parses it into
 * LatLongResponse, with Volley caching switched off.
 */
package com.jaldavia.app.api;

import com.android.volley.Response;
import com.jaldavia.app.api.volley.GsonRequest;
import com.jaldavia.app.model.LatLongResponse;

public class latLongForContinentRequest extends GsonRequest<LatLongResponse> {
    public latLongForContinentRequest(String continent, Response.Listener<LatLongResponse> listener, Response.ErrorListener errorListener) {
        // The continent replaces the placeholder exactly as given, with no URL encoding, so
        // "europe" gives continent_key_europe.
        super(
                "https://api.weatherfeed.example/v2/kvs/continent_key_%CONTINENT%?authkey=YOUR_AUTH_KEY"
                        .replace("%CONTINENT%", continent),
                LatLongResponse.class,
                listener,
                errorListener
        );

        setShouldCache(false);

    }
}
