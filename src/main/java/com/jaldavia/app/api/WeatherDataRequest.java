/*
 * Fetches geotargeting key-value pairs for a geo id and flattens the top-level JSON object of the
 * reply into a map from String to String. It parses with org.json rather than Gson and hands the
 * map to the listener together with a cache entry built from the response headers.
 */
package com.jaldavia.app.api;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.jaldavia.app.api.volley.BaseRequest;

import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherDataRequest extends BaseRequest<Map<String, String>> {
    public WeatherDataRequest(String geoId, Response.Listener<Map<String, String>> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET,
                String.format(
                        "https://api.weatherfeed.example/v2/ads/geotargetting?geoid=%1$s",
                        geoId,
                        Locale.getDefault().getLanguage()
                ),
                listener,
                errorListener
        );
    }

    @Override
    protected Response<Map<String, String>> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Cache.Entry cache = HttpHeaderParser.parseCacheHeaders(response);

            // This line parses the JSON, and a body that is not a valid JSON object throws
            // JSONException, which is printed and returned as a ParseError.
            JSONObject jsonObject = new JSONObject(json);

            // A HashMap does not keep the order of the keys as the server sent them.
            Map<String, String> result = new HashMap<>();

            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();

                // getString turns values that are not strings into text, so {"age":5} stores "5",
                // and a nested object is stored as its JSON text.
                result.put(key, jsonObject.getString(key));
            }

            return Response.success(result, cache);
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonParseException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }
}
