/*
 * POSTs the given geo ids to the alert server as the user's locations and parses the reply into an
 * array of PushServerLocation. The user id in the URL is read from StorageConfig.userId when the
 * request object is built.
 */
package com.jaldavia.app.api.pushserver

import com.android.volley.Request
import com.android.volley.Response
import com.google.gson.Gson
import com.jaldavia.app.api.volley.GsonRequest
import com.jaldavia.app.model.PushServerLocation
import com.jaldavia.app.util.StorageConfig

class SaveLocations(
    val geoIds: List<String>,
    listener: Response.Listener<Array<PushServerLocation>>,
    errorListener: Response.ErrorListener
) : GsonRequest<Array<PushServerLocation>>(
    Request.Method.POST,
    "https://alerts.forecast-service.example/api/user/${StorageConfig.userId}/location",
    Array<PushServerLocation>::class.java,
    listener,
    errorListener
) {
    /**
     * Each id is wrapped in GeoId, so Gson writes [{"geoid":"a"},{"geoid":"b"}]. An empty list
     * sends [].
     */
    override fun getBody(): ByteArray = Gson().toJson(geoIds.map { GeoId(geoid = it) }).toByteArray(charset = Charsets.UTF_8)

    override fun getBodyContentType(): String  = "application/json"

    private class GeoId(
        val geoid: String
    )
}
