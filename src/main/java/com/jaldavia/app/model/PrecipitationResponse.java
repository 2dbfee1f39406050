/*
 * Precipitation amount for one day part, from JSON keys "DayPart" and "RRRR".
 */
package com.jaldavia.app.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class PrecipitationResponse {
    @SerializedName("DayPart")
    public String dayPart;

    @SerializedName("RRRR")
    public float amount;
}
