/*
 * Fetches the topics listed under the service in StorageConfig.serviceId as an array of Topic.
 * Unlike the per-user requests, this URL has no user id.
 */
package com.jaldavia.app.api.pushserver

import com.android.volley.Response
import com.jaldavia.app.api.volley.GsonRequest
import com.jaldavia.app.model.Topic
import com.jaldavia.app.util.StorageConfig

class getTopics(
    listener: Response.Listener<Array<Topic>>,
    errorListener: Response.ErrorListener
) : GsonRequest<Array<Topic>>(
    "https://alerts.forecast-service.example/api/service/${StorageConfig.serviceId}/topic",
    Array<Topic>::class.java,
    listener,
    errorListener
)
