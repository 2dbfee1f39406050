package com.jaldavia.app.api.volley;

import com.android.volley.VolleyError;

/**
 * Event for when a Request results in an Error condition.
 */
public class RequestErrorEvent {

    /**
     * The tag lets subscribers match the error to the request that raised it.
     */
    public final Object tag;
    public final VolleyError error;

    public RequestErrorEvent(Object tag, VolleyError error) {
        this.tag = tag;
        this.error = error;
    }
}
