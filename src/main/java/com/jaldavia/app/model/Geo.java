/*
 * Gson model of a place: id, name, coordinates, country, country code, url, and a map of
 * normalized country names. JaldaViaLocation's Geo constructor copies id, name, coordinates and
 * country code from it.
 */
package com.jaldavia.app.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class Geo {
    @SerializedName("GeoId")
    public String geoId;
    @SerializedName("LocationName")
    public String name;
    @SerializedName("Latitude")
    public double latitude;
    @SerializedName("Longitude")
    public double longitude;
    @SerializedName("Country")
    public String country;
    @SerializedName("CountryCode")
    public String countryCode;
    @SerializedName("Url")
    public String url;
    @SerializedName("CountriesNormalized")
    public java.util.Map<String, String> countries;
}
