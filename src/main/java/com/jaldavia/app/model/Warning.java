/*
 * Gson model of a warning: the capitalized keys map to the fields, "active" and "Active" fill two
 * separate booleans because the keys differ by case, and "RainStart" fills time.
 */
package com.jaldavia.app.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class Warning {
    @SerializedName("Title")
    public String title;

    @SerializedName("Text")
    public String text;

    @SerializedName("Color")
    public String color;

    @SerializedName("active")
    public boolean splashActive;

    @SerializedName("Active")
    public boolean active;

    @SerializedName("Distance")
    public String distance;

    @SerializedName("RainStart")
    public String time;
}
