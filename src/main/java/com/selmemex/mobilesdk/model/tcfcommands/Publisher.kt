package com.selmemex.mobilesdk.model.tcfcommands

/**
 * A data class to manage publisher-specific consents and legitimate interests under the TCF framework.
 */
data class Publisher(
    // Map containing general purpose consents identified by a string ID and their consent status.
    val consents: Map<String, Boolean>,

    // Map containing legitimate interests identified by a string ID and their status.
    val legitimateInterests: Map<String, Boolean>,

    // Contains consent information specific to custom purposes defined by the publisher.
    val customPurpose: PairConsents?,

    // Nested map of the publisher's restrictions, keyed by string IDs.
    val restrictions: Map<String, Map<String, Int>>
)
