/*
 * Serializable subject record that also exposes its JSON data map as plain values in dataMap,
 * converted by DataMapper at construction.
 */
package com.selmemex.plsdkandroid.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class PLSubjectData constructor(
    val data: Map<String, JsonElement>,
    val metaData: MetaData?,
    val plId: String? = null
) {
    /**
     * The empty initial map is replaced straight away by the init block below.
     */
    var dataMap: Map<String, @Contextual Any> = mutableMapOf()

    init {
        // Always rebuilt from the JSON data as plain values
        dataMap = DataMapper().convert(data)
    }
}
