package com.jaldavia.app.model

import androidx.annotation.Keep
import j4.c_2

/**
 * Only geoId and the coordinates are required; the name, region, resort and country code may be
 * absent.
 */
@Keep
data class SnowGeo(
    @c_2("GeoId") val geoId: String,
    @c_2("LocationName") val name: String? = null,
    @c_2("Region") val region: String? = null,
    @c_2("Resort") val resort: String? = null,
    @c_2("CountryCode") val countryCode: String? = null,
    @c_2("Latitude") val latitude: Float,
    @c_2("Longitude") val longitude: Float,
)
