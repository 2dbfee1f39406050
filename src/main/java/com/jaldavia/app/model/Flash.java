/*
 * One lightning strike position read from JSON lat and lon. The object also carries client-side
 * state that the JSON doesn't set by its serialized names: a key, whether to show at high zoom
 * (true by default), and forceShow.
 */
package com.jaldavia.app.model;

import androidx.annotation.Keep;

import com.google.android.gms.maps.model.LatLng;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class Flash implements Serializable {

    @SerializedName("lat")
    public double latitude;
    @SerializedName("lon")
    public double longitude;

    private boolean highZoom = true;

    private String key;

    public boolean forceShow = false;

    public String getKey() {
        return key;
    }

    public boolean getShowOnHighZoom() {
        return highZoom;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void showOnHighZoom(boolean show) {
        this.highZoom = show;
    }

    public LatLng toLatLng() { return new LatLng(this.latitude, this.longitude); };
}
