/*
 * Describes a subscription for one target; endpointType defaults to Android and serviceId to an
 * empty string.
 */
package com.jaldavia.app.model

class ServiceSubscription(
        val serviceName: String,
        val endpointType: String = "Android",
        val target: String,
        val platform: String,
        val os: String,
        val serviceId: String = ""
)
