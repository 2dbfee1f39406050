package com.jaldavia.app.model;

import j4.c_2;

/**
 * Serialized as one entry of a subscription list; defaults for app and days are sent unless
 * overwritten.
 */
public class Subscription {
    public String app = "WEERPLAZA";

    @c_2(value = "geoid")
    public String geoId;

    public String location;
    public Double lat;
    public Double lon;
    public String days = "all";

    /**
     * Window times are "HH:00" strings; see buildSubscriptions for how they are derived.
     */
    @c_2(value = "windowstart")
    public String windowStart;

    @c_2(value = "windowend")
    public String windowEnd;

    /**
     * Carries the location's warningId; the wire key keeps the double "tt" spelling, so renaming
     * it changes the payload.
     */
    @c_2(value = "locationTargetting")
    public String locationTargetting;
}
