/*
 * Gson model of a warning element, mapping Title, MobileTitle and Color to its three string
 * fields.
 */
package com.jaldavia.app.model;

import com.google.gson.annotations.SerializedName;

public class WarningElement {
    @SerializedName("Title")
    public String title;

    @SerializedName("MobileTitle")
    public String mobileTitle;

    @SerializedName("Color")
    public String color;
}
