/*
 * One forecast or observation row from JSON: weather code, temperatures, precipitation, wind in
 * several units, sight, pressure, sunshine and humidity, with many numbers arriving as strings.
 * getCode prefers the extended code over the basic one. parseDate turns whichever date string is
 * present into a Date and caches it.
 */
package com.jaldavia.app.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@Keep
public class Forecast {

    @SerializedName("ValidDay")
    public String date;
    /**
     * Cache for parseDate; it stays null until a parse succeeds.
     */
    private Date mDate;
    @SerializedName("ValidDt")
    public String dateTime;
    @SerializedName("DayPart")
    public String dayPart;
    @SerializedName("LocationLevel")
    public String locationLevel;

    @SerializedName("WeatherIconMask")
    public String iconMask;

    @SerializedName("WXCO")
    public String code;

    @SerializedName("WXCO_EXTENDED")
    public String extendedCode;

    @SerializedName("TTTT")
    public String temperature;
    @SerializedName("RRRK")
    public String precipProbability;
    @SerializedName("TXTX")
    public String maxTemp;
    @SerializedName("TNTN")
    public String minTemp;

    /**
     * Boxed so a missing value stays null instead of 0, unlike sight and airPressure, which
     * default to 0.
     */
    @SerializedName("RRRR")
    public Float precip;

    @SerializedName("DDDD")
    public String windDirection;


    @SerializedName("FFFF")
    public Float windForce;

    @SerializedName("FFFF_MS")
    public Float windForceMs;

    @SerializedName("FFFF_KMH")
    public Float windForceKmh;

    @SerializedName("FFFF_KTS")
    public Float windForceKnots;

    @SerializedName("FFFF_MPH")
    public Float windForceMph;

    @SerializedName("VVVV")
    public int sight;

    @SerializedName("PPPP")
    public float airPressure;

    @SerializedName("SSSD")
    public int sunMinutes;
    @SerializedName("SSSP")
    public String sunPercentage;

    @SerializedName("RHRH")
    public String humidity;

    public String getCode() {
        // Returns null only when both codes are null.
        if(this.extendedCode != null)
            return this.extendedCode;

        return this.code;
    }

    public Date parseDate() {
        if(mDate != null)
            return mDate;

        String dt;
        SimpleDateFormat formatter;

        // A full date-time string takes precedence over a date-only one.
        if(this.dateTime != null) {
            dt = this.dateTime;
            formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        }
        else if(this.date != null) {
            dt = this.date;
            // A date-only value parses as midnight in the device's default time zone.
            formatter = new SimpleDateFormat("yyyy-MM-dd");
        }
        else
            return mDate;

        // A failed parse leaves mDate null, so the next call tries again; when neither string is
        // set, the result is null.
        try {
            mDate = formatter.parse(dt);
        } catch (ParseException e) {
        }

        return mDate;
    }
}
