/*
 * Requests flood water depth for a map point, with latitude then longitude as URL path segments.
 * The JSON reply is parsed into FlashFloodWaterDepthResponse for the listener.
 */
package com.jaldavia.app.api;

import com.android.volley.Response;
import com.google.android.gms.maps.model.LatLng;
import com.jaldavia.app.api.volley.GsonRequest;
import com.jaldavia.app.model.FlashFloodWaterDepthResponse;

public class FlashFloodWaterDepthRequest extends GsonRequest<FlashFloodWaterDepthResponse> {

    public FlashFloodWaterDepthRequest(LatLng location, Response.Listener<FlashFloodWaterDepthResponse> listener, Response.ErrorListener errorListener) {
        super("https://dev.api.weather.example/v2/ghana/flood/" + location.latitude + "/" + location.longitude, FlashFloodWaterDepthResponse.class, listener, errorListener);
    }

}
