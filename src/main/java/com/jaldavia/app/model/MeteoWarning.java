package com.jaldavia.app.model;

import json.SerializedName;

import java.util.List;

/**
 * List of warning elements for a location.
 */
public class MeteoWarning {
    @SerializedName("Elements")
    public List<WarningElement> elements;
}
