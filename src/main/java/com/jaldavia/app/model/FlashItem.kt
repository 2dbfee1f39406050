package com.jaldavia.app.model

import com.google.android.gms.maps.model.LatLng

import ch.hsr.geohash.GeoHash

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Reads a strike's time as the live flash feed sends it: UTC, to the second. */
val FLASH_TIME_PARSER = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

class FlashItem {
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var type: String? = null
    var peakCurrent = 0
    var ICHeight = 0
    var sensorCount = 0

    // key computed from the latitude and longitude
    val key: String by lazy {
        // Computed only once, on first access, so later changes to latitude or longitude do not
        // update the key.
        GeoHash.geoHashStringWithCharacterPrecision(latitude, longitude, 5)
    }

    // the formatted time is parsed when present, otherwise overrideTime is used
    var time: String? = null
    var overrideTime: Long = 0
    /**
     * Lazy, so time or overrideTime must be set before the first read; an overrideTime of 0 gives
     * the epoch.
     */
    val timeStamp: Date by lazy {
        if (time != null) {
            FLASH_TIME_PARSER.parse(time!!)
        } else {
            Date(overrideTime)
        }
    }

    val latLng: LatLng by lazy {
        LatLng(latitude, longitude)
    }
}
