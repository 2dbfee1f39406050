/*
 * Finds the place for a coordinate pair and parses it as a JaldaViaLocation. A caller can set a
 * minimum TTL before the response is parsed, and parseNetworkResponse then stretches Volley's
 * cache entry so the result stays cached at least that long.
 */
package com.jaldavia.app.api;

import android.location.Location;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.jaldavia.app.api.volley.BaseRequest;
import com.jaldavia.app.api.volley.GsonRequest;
import com.jaldavia.app.location.JaldaViaLocation;

public class LocationByLatLonSearchRequest extends GsonRequest<JaldaViaLocation> {

    /**
     * Minimum cache lifetime in the cache entry's time unit, added to the server date; -1 disables
     * it, and the value only counts if it is set before parsing runs.
     */
    private long mMinTtl = -1;

    public LocationByLatLonSearchRequest(double lat, double lon, Response.Listener<JaldaViaLocation> listener, Response.ErrorListener errorListener) {
        // Coordinates are written as Java's default double text, so 52.1 becomes lat=52.1.
        super(BaseRequest.baseUrl("geodata", "search")
                .appendQueryParameter("lat", lat + "")
                .appendQueryParameter("lon", lon + "")
                .build().toString(),
                JaldaViaLocation.class, listener, errorListener);
    }

    public LocationByLatLonSearchRequest(Location location, Response.Listener<JaldaViaLocation> listener, Response.ErrorListener errorListener) {
        this(location.getLatitude(), location.getLongitude(), listener, errorListener);
    }

    @Override
    protected Response<JaldaViaLocation> parseNetworkResponse(NetworkResponse response) {
        Response<JaldaViaLocation> result = super.parseNetworkResponse(response);
        // Keep the cached result for at least the minimum TTL, if one was set
        if (mMinTtl > -1 && result.cacheEntry != null && result.cacheEntry.ttl < result.cacheEntry.serverDate + mMinTtl) {
            // Example: serverDate 1000, minTtl 600 and ttl 1200 set both ttl and softTtl to 1600,
            // while a ttl already at or past 1600 is left alone.
            result.cacheEntry.ttl = result.cacheEntry.serverDate + mMinTtl;
            result.cacheEntry.softTtl = result.cacheEntry.serverDate + mMinTtl;
        }
        return result;
    }

    public void setMinTtl(long minTtl) {
        this.mMinTtl = minTtl;
    }
}
