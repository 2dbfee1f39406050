/*
 * Gson model for a lookup result: coordinates, a name and a zoom level, read from capitalized JSON
 * keys.
 */
package com.jaldavia.app.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class LatLongResponse {
    @SerializedName("Latitude")
    public double latitude;
    @SerializedName("Longitude")
    public double longitude;
    @SerializedName("Name")
    public String name;
    @SerializedName("ZoomLevel")
    public float zoomLevel;
}
