/*
 * Models a forecast block as Gson reads it, mapping the capitalised JSON keys onto an optional
 * forecast and a required meteorologist.
 */
package com.jaldavia.app.model

import com.google.gson.annotations.SerializedName

class MeteoBlockResponse(
        @SerializedName("Forecast")
        val forecast: Forecast?,
        @SerializedName("Meteorologist")
        val meteorologist: Meteorologist
) {

    /**
     * Holds the forecast's title and text; the whole forecast may be null, so callers must check
     * it.
     */
    class Forecast(
            @SerializedName("Title")
            val title: String,
            @SerializedName("Text")
            val text: String
    )

    class Meteorologist(
            @SerializedName("Author")
            val author: String,
            @SerializedName("Thumb")
            val thumb: String
    )
}
