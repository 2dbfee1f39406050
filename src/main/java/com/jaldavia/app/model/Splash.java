/*
 * Gson model for rain radar data: a summary of coming rain at a place, a list of precipitation
 * frames, and metadata with an endpoint and zoom areas. Precip turns its UTC timestamp either into
 * a Date or into an "HH:mm" label in local time.
 */
package com.jaldavia.app.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@Keep
public class Splash {

    public static class Summary {
        public boolean available;

        @SerializedName("precipstarttime")
        public String time;

        public String text;
        public String color;

        @SerializedName("locname")
        public String name;

        @SerializedName("rainstarttimelt")
        public String rainStartTime;

        public float lat;
        public float lon;
    }

    public static class DefaultZoomArea {
        public int maxZoom;
        public int minZoom;
    }

    public static class CustomArea {
        @SerializedName("default")
        public DefaultZoomArea defaultZoomArea;
        public List<ZoomArea> custom;
    }

    public static class ZoomArea {
        public String name;
        public int maxZoom;
        public int minZoom;
        /**
         * Zoom area bounds are stored as ints, so Gson needs whole numbers in the JSON for them.
         */
        public int maxLon;
        public int maxLat;
        public int minLon;
        public int minLat;
    }

    public static class MetaData {
        public String endpoint;
        public CustomArea customArea;
    }

    public static class Precip {
        public String layerName;
        public String layerNameHD;
        public float precipAmount;
        public float precipChance;
        public String dateTime;
        public String time;
        public String getTime() {
            // Formats once and caches the label in time. If dateTime fails to parse, time stays
            // null and the parse is retried on the next call.
            if(time == null) {
                // The Z is a quoted literal, so the UTC zone set below is what makes the text read
                // as UTC; output uses the default zone, so "T12:00:00Z" shows as 14:00 in a zone
                // two hours ahead.
                SimpleDateFormat original = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                original.setTimeZone(TimeZone.getTimeZone("UTC"));

                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

                try {
                    Date dt = original.parse(dateTime);
                    time = sdf.format(dt);
                }
                catch (ParseException e) {
                }
            }

            return time;
        }

        /**
         * Unlike getTime, this returns null for a null dateTime, throws a RuntimeException
         * wrapping the ParseException for a bad string, and doesn't cache its result.
         */
        public Date getDateTime() {
            if(dateTime == null)
                return null;

            SimpleDateFormat iso8601format = new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss'Z'");
            iso8601format.setTimeZone (TimeZone.getTimeZone ("UTC"));

            try {
                return iso8601format.parse (dateTime);
            }
            catch (ParseException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public Summary summary;
    @SerializedName("data")
    public List<Precip> precip;
    public MetaData metadata;
}
