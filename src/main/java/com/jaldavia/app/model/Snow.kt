/*
 * Pairs a snow location with its widget data, which Gson reads from the Geo and SnowWidget keys.
 */
package com.jaldavia.app.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class Snow(
        @SerializedName("Geo")
        val geo: SnowGeo,
        @SerializedName("SnowWidget")
        val snowInfo: SnowInfo
)
