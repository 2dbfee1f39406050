/*
 * Full weather payload for one place: day-part, full-day and hourly forecast lists, astro data,
 * the current observation stored as a Forecast, the Geo record, flash and splash warnings, and
 * meteo warnings.
 */
package com.jaldavia.app.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class LocationData {
    @SerializedName("Daypart")
    public List<Forecast> daypart;
    @SerializedName("Fullday")
    public List<Forecast> fullday;
    @SerializedName("Hourly")
    public List<Forecast> hourly;
    @SerializedName("Astro")
    public Astro astro;
    @SerializedName("Obs")
    public Forecast obs;
    @SerializedName("Geo")
    public Geo geo;
    @SerializedName("Flash")
    public Warning flash;
    @SerializedName("Splash")
    public Warning splash;
    @SerializedName("MeteoWarning")
    public MeteoWarning meteoWarning;

    public boolean isWinterSportsLocation() {
        // Requires geo and geo.url to be non-null; it is true whenever the url contains
        // "wintersport".
        return geo.url.contains("wintersport");
    }

}
