/*
 * Gson target for the geo-IP reply. @Keep preserves the fields that are filled by reflection.
 */
package com.jaldavia.app.api.geoip;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class GeoIpResponse {
    @SerializedName("country_code")
    public String countryCode;
    public double latitude;
    public double longitude;
}
