/*
 * Holds one location's snow report as Gson parses it from capitalised JSON keys: snow depths,
 * conditions, open state, temperature and icon codes.
 */
package com.jaldavia.app.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SnowInfo(
    @SerializedName("SnowDepthTop") val snowDepthTop: Int,
    @SerializedName("SnowDepthBase") val snowDepthBase: Int,
    @SerializedName("SnowCondition") val snowCondition: String,
    @SerializedName("SnowInformation") val snowInformation: String,
    @SerializedName("SkiInfo") val skiInfo: String,
    @SerializedName("ResortOpen") val resortOpen: Boolean,
    @SerializedName("Temperature") val temperature: Float,
    @SerializedName("Icon") val icon: String,
    @SerializedName("IconExtended") val iconExtended: String?,
) {
    /**
     * Prefers the extended icon code and falls back to the basic icon when that is null.
     */
    val code get() = iconExtended ?: icon
}
