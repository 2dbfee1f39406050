/*
 * Serializable request carrying a JSON data map, an API key and an identifying field; timeStamp
 * serializes as "timestamp" and may be null.
 */
package com.selmemex.plsdkandroid.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class PLSaveSubjectDataRequest(
    val data: Map<String, JsonElement>,
    val apiKey: String,
    val identifyingField: String,
    @SerialName("timestamp")
    val timeStamp: Long?
)
