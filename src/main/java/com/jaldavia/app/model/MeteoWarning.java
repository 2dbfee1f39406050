/*
 * Holds the list of warning elements under JSON key "Elements".
 */
package com.jaldavia.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MeteoWarning {
    @SerializedName("Elements")
    public List<WarningElement> elements;
}
