/*
 * Builds one Gson when the class loads, with the date adapter wrapped in nullSafe so JSON nulls
 * become null Dates; get returns that same instance.
 */
package com.jaldavia.app.api.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

/**
 * Provides one shared Gson instance.
 */
public class GsonFactory {
    private static Gson sGson;

    static {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Date.class, new DateTypeAdapter().nullSafe());
        sGson = builder.create();
    }

    public static Gson get() {
        return sGson;
    }
}
