package com.jaldavia.app.model

import androidx.annotation.Keep
import j4.c_2

/**
 * Snow and resort report for one location; every field except iconExtended is required.
 */
@Keep
data class SnowInfo(
    @c_2("SnowDepthTop") val snowDepthTop: Int,
    @c_2("SnowDepthBase") val snowDepthBase: Int,
    @c_2("SnowCondition") val snowCondition: String,
    @c_2("SnowInformation") val snowInformation: String,
    @c_2("SkiInfo") val skiInfo: String,
    @c_2("ResortOpen") val resortOpen: Boolean,
    @c_2("Temperature") val temperature: Float,
    @c_2("Icon") val icon: String,
    @c_2("IconExtended") val iconExtended: String?,
) {
    /**
     * Prefers iconExtended when present, otherwise falls back to icon, so the result is never
     * null.
     */
    val code get() = iconExtended ?: icon
}
