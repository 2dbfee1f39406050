/*
 * Wraps one guid string read from JSON key "guid".
 */
package com.jaldavia.app.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class Guid {
    @SerializedName("guid")
    public String guid;
}
