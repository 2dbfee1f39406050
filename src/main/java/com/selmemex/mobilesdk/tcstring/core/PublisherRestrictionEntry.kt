/*
 * Holds one publisher restriction read from serialized data, with the vendor set taken from the
 * restrictedVendors key, and checks whether it is usable.
 */
package com.selmemex.mobilesdk.tcstring.core

import com.selmemex.mobilesdk.model.PubRestrictionType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class PublisherRestrictionEntry(
    val purposeId: Int? = null,
    val restrictionType: Int? = null,
    @SerialName("restrictedVendors")
    val vendors: Set<Int>? = null
) {

    fun isValid(): Boolean {
        // Any null field fails. An empty vendor set passes, because all is true on an empty set.
        return purposeId != null
            && (restrictionType != null
            && restrictionType >= PubRestrictionType.NOT_ALLOWED.value
            && restrictionType <= PubRestrictionType.UNDEFINED.value)
            && vendors != null
            && purposeId > 0
            && vendors.all { it > 0 }
    }

}
