package com.selmemex.mobilesdk.model.tcfcommands

/**
 * Data class representing the result of a ping operation within the TCF (Transparency and Consent Framework).
 */
data class PingReturn(
    val gdprApplies: Boolean?, // Indicates whether GDPR applies in the current context
    val cmpLoaded: Boolean, // Indicates whether the CMP (Consent Management Platform) is loaded
    val cmpStatus: String?, // Status of the CMP, typically representing its operational state
    val displayStatus: String?, // Display status of the CMP UI
    val apiVersion: String?, // API version used, formatted as a string
    val cmpVersion: Int?, // Version of the CMP software
    val cmpId: Int?, // Identifier assigned to the CMP
    val gvlVersion: Int?, // Version of the Global Vendor List
    val tcfPolicyVersion: Int? // Version of the TCF policy framework
)
