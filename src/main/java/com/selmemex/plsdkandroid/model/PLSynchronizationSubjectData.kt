/*
 * Serializable record pairing an API key and optional timestamp with an identifying field, its
 * value and a map of JSON data.
 */
package com.selmemex.plsdkandroid.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Because identifyingValue is a contextual Any, the Json instance must have a contextual
 * serializer for Any registered, or encoding fails at runtime.
 */
@Serializable
data class PLSynchronizationSubjectData(
    val apiKey: String,
    val timestamp: Long?,
    var identifyingField: String?,
    val identifyingValue: @Contextual Any,
    var data: Map<String, JsonElement>
)
