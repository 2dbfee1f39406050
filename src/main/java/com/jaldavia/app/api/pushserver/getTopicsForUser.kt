/*
 * Fetches the user's topic subscriptions from the same URL that SubscribeToTopic posts to and
 * parses them into SubscribeToTopic.ResponseItem. Both the user and service ids come from
 * StorageConfig at construction.
 */
package com.jaldavia.app.api.pushserver

import com.android.volley.Response
import com.jaldavia.app.api.volley.GsonRequest
import com.jaldavia.app.util.StorageConfig

class getTopicsForUser(
    listener: Response.Listener<Array<SubscribeToTopic.ResponseItem>>,
    errorListener: Response.ErrorListener
) : GsonRequest<Array<SubscribeToTopic.ResponseItem>>(
    "https://alerts.forecast-service.example/api/user/${StorageConfig.userId}/service/${StorageConfig.serviceId}/topic",
    Array<SubscribeToTopic.ResponseItem>::class.java,
    listener,
    errorListener
)
