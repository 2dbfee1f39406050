/*
 * Serializable Gson model of an ensemble product: title, icon, model name and key, a list of
 * linked elements, and regions that group locations by country. The nested classes are non-static
 * inner classes, so each instance holds a reference to its enclosing Ensemble, and Java
 * serialization writes that reference as well.
 */
package com.jaldavia.app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Ensemble implements Serializable {

    public class Element implements Serializable {
        @SerializedName("link")
        public String link;

        @SerializedName("name")
        public String name;
    }

    public class Location implements Serializable {
        @SerializedName("code")
        public String code;

        @SerializedName("name")
        public String name;

        /**
         * Returns only the name, so anything that displays these objects through toString shows
         * the location name.
         */
        @Override
        public String toString() { return this.name; }
    }

    public class Region implements Serializable {
        @SerializedName("country")
        public String country;

        @SerializedName("locations")
        public List<Location> locations;
    }

    @SerializedName("title")
    public String title;

    @SerializedName("icon")
    public String icon;

    @SerializedName("model")
    public String model;

    @SerializedName("modelKey")
    public String modelKey;

    @SerializedName("elements")
    public List<Element> elements;

    @SerializedName("regions")
    public List<Region> regions;
}
