/*
 * Sends one ServiceSubscription to the alert server as a JSON POST and has GsonRequest parse the
 * reply back into the same type. The URL is fixed when the request object is constructed.
 */
package com.jaldavia.app.api.pushserver

import com.android.volley.Request
import com.android.volley.Response
import com.google.gson.Gson
import com.jaldavia.app.api.volley.GsonRequest
import com.jaldavia.app.model.ServiceSubscription
import com.jaldavia.app.util.StorageConfig

/**
 * POSTs one service subscription for the user identified by StorageConfig.userId. The server
 * answers with the stored subscription.
 */
class SubscribeToAlertService(
    val serviceSubscription: ServiceSubscription,
    listener: Response.Listener<ServiceSubscription>,
    errorListener: Response.ErrorListener
) : GsonRequest<ServiceSubscription>(
    Request.Method.POST,
    "https://alerts.forecast-service.example/api/user/${StorageConfig.userId}/service",
    ServiceSubscription::class.java,
    listener,
    errorListener
) {
    /**
     * Gson serialises the whole subscription object as the body, UTF-8 encoded, to match the JSON
     * content type declared below.
     */
    override fun getBody(): ByteArray = Gson().toJson(serviceSubscription).toByteArray(charset = Charsets.UTF_8)

    override fun getBodyContentType(): String  = "application/json"
}
