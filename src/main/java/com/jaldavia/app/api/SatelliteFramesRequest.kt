/*
 * Volley request for the satellite frames of one geo id, parsed into SatelliteData by GsonRequest.
 */
package com.jaldavia.app.api

import com.android.volley.Response
import com.jaldavia.app.api.volley.GsonRequest
import com.jaldavia.app.model.SatelliteData

class SatelliteFramesRequest(
    val geoId: String,
    val layer: String,
    listener: Response.Listener<SatelliteData>,
    errorListener: Response.ErrorListener
) : GsonRequest<SatelliteData>(
    formatUrl(geoId, layer),
    SatelliteData::class.java,
    listener,
    errorListener
) {
    init {
        // Caching is off, so every request goes to the network.
        setShouldCache(false)
    }
}
