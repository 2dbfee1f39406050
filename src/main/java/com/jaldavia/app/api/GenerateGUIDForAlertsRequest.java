/*
 * POSTs the user's language as a small JSON object and parses the reply into a Guid. Volley calls
 * getBody and getBodyContentType when it sends the request, so the language passed to the
 * constructor is what ends up in the sent body, labelled as JSON.
 */
package com.jaldavia.app.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.jaldavia.app.api.volley.GsonRequest;
import com.jaldavia.app.model.Guid;

import java.io.UnsupportedEncodingException;

public class GenerateGUIDForAlertsRequest extends GsonRequest<Guid> {
    private final String language;

    public GenerateGUIDForAlertsRequest(String language, Response.Listener<Guid> listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, "https://alerts.weatherfeed.example/api/user", Guid.class, listener, errorListener);
        this.language = language;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {

        // The language is placed between the quotes exactly as given, so "nl" produces
        // {"language":"nl"}.
        String body = "{\"language\":\"" + language + "\"}";

        try {
            return body.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }

}
