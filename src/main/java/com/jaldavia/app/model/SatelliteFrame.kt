/*
 * Turns a frame's UTC timestamp such as 2021-03-05T14:07:00Z into an HH:mm label in the device's
 * default time zone, caching the result.
 */
package com.jaldavia.app.model

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.TimeZone

class SatelliteFrame(val layername: String, val timestamp: Int, val dateTime: String) {

    /**
     * Stays null until a parse succeeds, so a failed parse is retried on every call.
     */
    private var formattedTime: String? = null

    fun time(): String {
        formattedTime?.let {
            return it
        }
        val parser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
        parser.timeZone = TimeZone.getTimeZone("UTC")
        val formatter = SimpleDateFormat("HH:mm")
        try {
            formattedTime = formatter.format(parser.parse(dateTime))
        } catch (ignored: ParseException) {

        }
        // Returns an empty string when dateTime does not match the pattern.
        return formattedTime ?: ""
    }
}
