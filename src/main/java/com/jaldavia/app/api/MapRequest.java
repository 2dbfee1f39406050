/*
 * Fetches the named map through the shared BaseRequest URL builder, and Gson parses the body into
 * the app's own Map model, not java.util.Map.
 */
package com.jaldavia.app.api;

import com.android.volley.Response;
import com.jaldavia.app.api.volley.BaseRequest;
import com.jaldavia.app.api.volley.GsonRequest;
import com.jaldavia.app.model.Map;

public class MapRequest extends GsonRequest<Map> {
    public MapRequest(String map, Response.Listener<Map> listener, Response.ErrorListener errorListener) {
        super(BaseRequest.baseUrl("maps", map).build().toString(), Map.class, listener, errorListener);
    }
}
