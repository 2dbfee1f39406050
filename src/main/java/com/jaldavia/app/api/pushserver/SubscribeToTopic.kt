/*
 * Sends topic subscriptions to the alert server and reads back the subscribed topics with their
 * resolved locations. Item is the request shape, while ResponseItem and ResponseLocations make up
 * the response shape. getTopicsForUser reads the same response type. Both the user and service ids
 * are taken from StorageConfig when the request is constructed.
 */
package com.jaldavia.app.api.pushserver

import com.android.volley.Request
import com.android.volley.Response
import com.google.gson.Gson
import com.jaldavia.app.api.volley.GsonRequest
import com.jaldavia.app.util.StorageConfig

/**
 * POSTs topic subscriptions for the user under the service in StorageConfig.serviceId.
 */
class SubscribeToTopic(
    val items: List<Item>,
    listener: Response.Listener<Array<SubscribeToTopic.ResponseItem>>,
    errorListener: Response.ErrorListener
) : GsonRequest<Array<SubscribeToTopic.ResponseItem>>(
    Request.Method.POST,
    "https://alerts.forecast-service.example/api/user/${StorageConfig.userId}/service/${StorageConfig.serviceId}/topic",
    Array<SubscribeToTopic.ResponseItem>::class.java,
    listener,
    errorListener
) {
    override fun getBody(): ByteArray = Gson().toJson(items).toByteArray(charset = Charsets.UTF_8)

    override fun getBodyContentType(): String  = "application/json"

    /**
     * Gson uses the property names as JSON keys, so this request sends "topicid" in lowercase
     * while ResponseItem reads "topicId".
     */
    class Item(
        val topicid: String,
        val name: String,
        val locations: List<String>
    )

    /**
     * Each returned topic carries a list of locations.
     */
    data class ResponseItem(
        val topicId: String,
        val name: String,
        val location: Array<ResponseLocations>
    )

    data class ResponseLocations(
        val geoId: String,
        val cityName: String,
        val latitude: Double,
        val longitude: Double,
        val countryCode: String
    )
}
