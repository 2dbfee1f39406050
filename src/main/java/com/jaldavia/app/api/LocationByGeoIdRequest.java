/*
 * Looks up one place by geo id and parses the reply into a nested Result that holds a location
 * object and a country object. toJaldaviaLocation then merges those two into a single
 * JaldaViaLocation for the rest of the app.
 */
package com.jaldavia.app.api;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.jaldavia.app.api.volley.GsonRequest;
import com.jaldavia.app.location.JaldaViaLocation;

public class LocationByGeoIdRequest extends GsonRequest<LocationByGeoIdRequest.Result> {
    public LocationByGeoIdRequest(String geoId, Response.Listener<Result> listener, Response.ErrorListener error) {
        // The anonymous TypeToken hands Gson the Result type, and the geo id fills the gid query
        // value exactly as given.
        super(String.format("https://api.weatherfeed.example/v2/geo/search?gid=%1$s", geoId), new TypeToken<Result>(){}.getType(), listener, error);
    }

    /**
     * Mirrors the reply's top-level location and country objects; Gson leaves either one null when
     * its key is missing.
     */
    public static class Result {
        public GeoIdLocation location;
        public Country country;

        public static class Country {
            public String identifier;
        }

        public static class GeoIdLocation {

            public String geoId;
            public String displayName;
            /**
             * The coordinates are boxed Doubles, so a coordinate missing from the reply stays null
             * instead of becoming 0.0.
             */
            public Double lat;
            public Double lon;
            public String warningId;
        }

        /**
         * Flattens location and country into one JaldaViaLocation; throws NullPointerException
         * if either was absent from the response.
         */
        public JaldaViaLocation toJaldaviaLocation() {
            return new JaldaViaLocation(
                    location.geoId,
                    location.displayName,
                    location.lat,
                    location.lon,
                    country.identifier,
                    location.warningId
            );
        }
    }


}
