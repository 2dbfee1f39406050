/*
 * Gson model for a precipitation response: the JSON "data" array fills precip, summary holds a
 * Splash.Summary, and the nested Summary carries lat and lon.
 */
package com.jaldavia.app.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class Splash1HourAgo {
    @SerializedName(value = "data")
    public List<Splash.Precip> precip;

    public Splash.Summary summary;

    public static class Summary {
        public float lat;
        public float lon;
    }
}
