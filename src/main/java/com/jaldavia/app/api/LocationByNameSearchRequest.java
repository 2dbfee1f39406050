/*
 * Searches places by name and parses the reply into two lists, ordinary places and ski places,
 * both made of Place records that Gson fills by matching field names.
 */
package com.jaldavia.app.api;

import android.net.Uri;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.jaldavia.app.api.volley.GsonRequest;

import java.util.List;

public class LocationByNameSearchRequest extends GsonRequest<LocationByNameSearchRequest.Result> {
    public LocationByNameSearchRequest(String name, Response.Listener<Result> listener, Response.ErrorListener error) {
        // Uri.encode percent-escapes the name, so "Den Haag" is sent as name=Den%20Haag, and
        // newgeo=true is always added.
        super(String.format("https://api.weatherfeed.example/v2/geo/search?name=%1$s&newgeo=true", Uri.encode(name)), new TypeToken<Result>(){}.getType(), listener, error);
    }

    public static class Result {
        public List<Place> places;
        public List<Place> skiPlaces;
    }

    /**
     * Field names must match the JSON keys exactly, including canonical_GeoId; primitive fields
     * fall back to 0 or false when their key is missing.
     */
    public static class Place {
        public String displayName;
        public String countryCode;
        public String countryName;
        public double lat;
        public double lon;
        public int geoId;
        public String url;
        public int type;
        public int population;
        public int orderId;
        public String searchTerm;
        public boolean preferred;
        public String language;
        public String warningIdentifier;
        public String indexSearch;
        public String omitSearch;
        public String regionIdentifier;
        public String startsWith;
        public int canonical_GeoId;
    }
}
