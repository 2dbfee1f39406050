/*
 * Fetches a fixed forecast endpoint whose body is a JSON array and parses it into a list of
 * PrecipitationResponse items.
 */
package com.jaldavia.app.api;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.jaldavia.app.api.volley.GsonRequest;
import com.jaldavia.app.model.PrecipitationResponse;

import java.util.List;

public class PrecipitationRequest extends GsonRequest<List<PrecipitationResponse>> {
    public PrecipitationRequest(Response.Listener<List<PrecipitationResponse>> listener, Response.ErrorListener errorListener) {
        // The anonymous TypeToken keeps the list's element type, which a plain List.class would
        // lose to erasure, so Gson can build each element correctly.
        super("https://api.weatherfeed.example/v2/ghana/forecast",
                new TypeToken<List<PrecipitationResponse>>(){}.getType(),
                listener,
                errorListener
        );
    }
}
