/*
 * One alert subscription sent to the push server, serialized by Gson with the keys shown; app and
 * days have defaults, and PushNotificationsService.buildSubscriptions fills the rest.
 */
package com.jaldavia.app.model;

import com.google.gson.annotations.SerializedName;

public class Subscription {
    public String app = "WEERPLAZA";

    @SerializedName(value = "geoid")
    public String geoId;

    public String location;
    public Double lat;
    public Double lon;
    public String days = "all";

    @SerializedName(value = "windowstart")
    public String windowStart;

    @SerializedName(value = "windowend")
    public String windowEnd;

    @SerializedName(value = "locationTargetting")
    public String locationTargetting;
}
