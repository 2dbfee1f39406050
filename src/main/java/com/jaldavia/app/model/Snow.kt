package com.jaldavia.app.model

import androidx.annotation.Keep

import j4.c_2

/**
 * Kept for field mapping; reads the "Geo" and "SnowWidget" keys.
 */
@Keep
data class Snow(
        @c_2("Geo")
        val geo: SnowGeo,
        @c_2("SnowWidget")
        val snowInfo: SnowInfo
)
