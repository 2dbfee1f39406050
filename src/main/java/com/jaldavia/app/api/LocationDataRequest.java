/*
 * Fetches the complete weather data for one location key and parses it into LocationData.
 */
package com.jaldavia.app.api;

import com.android.volley.Response;
import com.jaldavia.app.api.volley.GsonRequest;
import com.jaldavia.app.model.LocationData;

import java.util.Locale;

public class LocationDataRequest extends GsonRequest<LocationData> {
    public LocationDataRequest(String locationKey, Response.Listener<LocationData> listener, Response.ErrorListener errorListener) {
        // The language is read from the device's default locale when the request is built, so a
        // device set to English sends lang=en.
        super(String.format(
                "https://api.weatherfeed.example/v2/meteo/complete/%1$s?lang=%2$s",
                locationKey,
                Locale.getDefault().getLanguage()
        ), LocationData.class, listener, errorListener);
    }
}
