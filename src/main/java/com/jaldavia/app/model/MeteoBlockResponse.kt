package com.jaldavia.app.model

import j4.c_2

/**
 * Forecast may be absent in the payload, but a meteorologist is always expected.
 */
class MeteoBlockResponse(
        @c_2("Forecast")
        val forecast: Forecast?,
        @c_2("Meteorologist")
        val meteorologist: Meteorologist
) {

    class Forecast(
            @c_2("Title")
            val title: String,
            @c_2("Text")
            val text: String
    )

    class Meteorologist(
            @c_2("Author")
            val author: String,
            @c_2("Thumb")
            val thumb: String
    )
}
