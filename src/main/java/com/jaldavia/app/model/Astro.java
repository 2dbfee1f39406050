/*
 * Holds sun and moon times for one day as parsed by Gson, and turns a given time into the sun's
 * position along a half circle. getAngle parses the ISO sunrise and sunset strings, not the Date
 * fields, and maps the time linearly onto 0 to 180 degrees.
 */
package com.jaldavia.app.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@Keep
public class Astro {
    @Keep
    public static class MoonPhase {
        @SerializedName("EK")
        public String firstQuarter;
        @SerializedName("LK")
        public String lastQuarter;
        @SerializedName("VM")
        public String fullMoon;
        @SerializedName("NM")
        public String newMoon;
    }

    @SerializedName("MoonRise")
    public String moonrise;
    @SerializedName("MoonSet")
    public String moonset;
    @SerializedName("MoonPhase")
    public MoonPhase moonPhase;
    @SerializedName("SunRise")
    public Date sunrise;
    @SerializedName("SunSet")
    public Date sunset;
    @SerializedName("SunRise_ISO")
    public String sunriseISO;
    @SerializedName("SunSet_ISO")
    public String sunsetISO;
    @SerializedName("DayLength")
    public String dayLength;
    @SerializedName("DayLengthDiff")
    public Integer dayLengthDiff;
    @SerializedName("Datum")
    public String date;
    @SerializedName("CurrentTime")
    public String currentTime;

    // Position of the sun between sunrise (0) and sunset (180)
    public float getAngle(Date currentTime) {
        // The pattern has no zone, so the strings are read in the device's default time zone.
        DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        try {
            Date dateSunRise = fmt.parse(sunriseISO);
            Date dateSunSet = fmt.parse(sunsetISO);

            // Clamps the result: before sunrise gives 0 and after sunset gives 180.
            if(currentTime.before(dateSunRise))
                return 0;
            else if(currentTime.after(dateSunSet))
                return 180;
            else
            {
                // progress is a float, so the division is fractional. Example: sunrise 06:00,
                // sunset 18:00, now 09:00 gives 3 h / 12 h = 0.25, so the angle is 45.
                float progress = currentTime.getTime() - dateSunRise.getTime();
                progress /= dateSunSet.getTime() - dateSunRise.getTime();
                return 180 * progress;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only when a string cannot be parsed, which looks the same as a time before
        // sunrise.
        return 0;
    }
}
