/*
 * Gson model for map layer frames: metadata with bounds and a zoom range, and the list of layers
 * read from key "timeStamps".
 */
package com.jaldavia.app.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@Keep
public class Map {

    public static class Layer {
        public String layerName;

        public String time;

        public long unixTimestamp;

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;

            if (o == null || getClass() != o.getClass())
                return false;

            // Equality and hashing use only layerName, so two frames with the same name count as
            // equal in sets and maps even when their timestamps differ.
            return layerName.equals(((Layer) o).layerName);
        }

        @Override
        public int hashCode() {
            return layerName.hashCode();
        }

        public String getTime() {
            if(time == null) {
                // unixTimestamp is in seconds, so it is multiplied by 1000 for milliseconds. The
                // result is formatted in the device's default zone and cached in time, so later
                // calls skip formatting, and a time that arrived from JSON is returned as it is.
                Date date = new Date(unixTimestamp * 1000L);
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                return time = sdf.format(date);
            }

            return time;
        }
    }

    public static class Metadata {
        public static class Bounds {
            @SerializedName("N")
            public double n;

            @SerializedName("S")
            public double s;

            @SerializedName("E")
            public double e;

            @SerializedName("W")
            public double w;
        }

        public Bounds bounds;

        public int minZoom;

        public int maxZoom;
    }

    public Metadata metadata;

    @SerializedName("timeStamps")
    public List<Layer> layers;
}
