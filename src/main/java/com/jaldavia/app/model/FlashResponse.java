/*
 * Holds the list of flashes under JSON key "data", plus an update value.
 */
package com.jaldavia.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FlashResponse {
    public long update;

    @SerializedName("data")
    public List<Flash> flashes;
}
