/*
 * Describes a rectangular map area by its upper-left and lower-right corners, each a
 * latitude-longitude pair.
 */
package com.jaldavia.app.model

import androidx.annotation.Keep

@Keep
data class BoundingBox(
        val upperLeft: LatitudeLongitude,
        val lowerRight: LatitudeLongitude
) {
    @Keep
    data class LatitudeLongitude(
            val latitude: Double,
            val longitude: Double
    )
}
