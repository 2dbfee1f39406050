/*
 * Volley request for snow data for one geo id, parsed into Snow by GsonRequest, with the language
 * taken from the default locale.
 */
package com.jaldavia.app.api

import com.android.volley.Response
import com.jaldavia.app.api.volley.GsonRequest
import com.jaldavia.app.model.Snow

import java.util.Locale

class SnowRequest(
    geoId: String,
    listener: Response.Listener<Snow>,
    errorListener: Response.ErrorListener
) : GsonRequest<Snow>(
    formatUrl(geoId),
    Snow::class.java,
    listener,
    errorListener
) {
    companion object {
        /**
         * Example: geo id "123" on an English device gives a path ending in
         * /snow/widget/123?lang=en.
         */
        private fun formatUrl(
            geoId: String
        ): String {
            return String.format(
                "https://api.forecast-service.example/v2/snow/widget/%1\$s?lang=%2\$s",
                geoId,
                Locale.getDefault().language
            )
        }
    }
}
