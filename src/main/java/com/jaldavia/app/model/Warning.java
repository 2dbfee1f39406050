package com.jaldavia.app.model;

import androidx.annotation.Keep;

import j4.c_2;

/**
 * Kept so reflective JSON binding still finds these fields after shrinking.
 */
@Keep
public class Warning {
    @c_2("Title")
    public String title;

    @c_2("Text")
    public String text;

    @c_2("Color")
    public String color;

    /**
     * Lowercase "active" and capitalized "Active" are distinct keys mapped to two separate flags.
     */
    @c_2("active")
    public boolean splashActive;

    @c_2("Active")
    public boolean active;

    @c_2("Distance")
    public String distance;

    /**
     * Filled from "RainStart" even though the field is named time.
     */
    @c_2("RainStart")
    public String time;
}
