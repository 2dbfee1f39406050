/*
 * Requests the ensembles map endpoint and lets Gson parse the body as an Ensemble array for the
 * listener, with Volley's response cache switched off for this request.
 */
package com.jaldavia.app.api;

import com.android.volley.Response;
import com.jaldavia.app.api.volley.GsonRequest;
import com.jaldavia.app.model.Ensemble;

public class EnsemblesRequest extends GsonRequest<Ensemble[]> {

    public EnsemblesRequest(Response.Listener<Ensemble[]> listener, Response.ErrorListener errorListener) {
        super("https://api.weatherfeed.example/v2/maps/ensembles/map", Ensemble[].class, listener, errorListener);
        setShouldCache(false);
    }

}
