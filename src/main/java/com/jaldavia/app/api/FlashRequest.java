/*
 * Requests live flash data for a given moment through the shared BaseRequest URL builder and
 * parses the reply into FlashResponse, without storing it in Volley's cache.
 */
package com.jaldavia.app.api;

import com.android.volley.Response;
import com.jaldavia.app.api.volley.BaseRequest;
import com.jaldavia.app.api.volley.GsonRequest;
import com.jaldavia.app.model.FlashResponse;

public class FlashRequest extends GsonRequest<FlashResponse> {
    public FlashRequest(long timestamp, Response.Listener<FlashResponse> listener, Response.ErrorListener errorListener) {
        // The timestamp becomes its plain decimal text, so 1500 gives timestamp=1500, added after
        // whatever base URL BaseRequest.baseUrl builds from "flash" and "live".
        super(BaseRequest.baseUrl("flash", "live")
                        .appendQueryParameter("timestamp", timestamp + "")
                        .build().toString(),
                FlashResponse.class,
                listener,
                errorListener
        );

        setShouldCache(false);
    }
}
