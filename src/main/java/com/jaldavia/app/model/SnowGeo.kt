/*
 * Describes a snow-report location that Gson reads from JSON, mapping capitalised keys onto an id,
 * optional naming fields and latitude/longitude.
 */
package com.jaldavia.app.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SnowGeo(
    @SerializedName("GeoId") val geoId: String,
    @SerializedName("LocationName") val name: String? = null,
    @SerializedName("Region") val region: String? = null,
    @SerializedName("Resort") val resort: String? = null,
    @SerializedName("CountryCode") val countryCode: String? = null,
    @SerializedName("Latitude") val latitude: Float,
    @SerializedName("Longitude") val longitude: Float,
)
