/*
 * Gson model for a channel feed: an update value plus a map holding two item lists, current and
 * extremes, whose items each carry a title, subtype and url.
 */
package com.jaldavia.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChannelResponse {
    public class Map {
        @SerializedName("actueel")
        public List<Item> currentItems;

        @SerializedName("extremen")
        public List<Item> extremesItems;
    }

    public class Item {
        @SerializedName("title")
        public String title;

        @SerializedName("subtype")
        public String subtype;

        @SerializedName("url")
        public String url;
    }

    public long update;

    @SerializedName("map")
    public Map map;
}
