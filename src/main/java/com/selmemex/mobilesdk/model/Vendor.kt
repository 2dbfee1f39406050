/*
 * Vendor is both a Room row in the vendors table and a serializable record, with disclosures and
 * overflow kept out of the table. Disclosures are fetched on demand through SdkSettings. The id
 * ranges mark vendors as custom or from the ATP list.
 */
package com.selmemex.mobilesdk.model

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import settings.SdkSettings
import database.Converters
import logging.SdkLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable

@Serializable
@Entity(tableName = "vendors")
@TypeConverters(Converters::class)
data class Vendor(

    @PrimaryKey(autoGenerate = false)
    var id: Int,
    var name: String? = null,
    var purposes: List<Int>? = null,
    var legIntPurposes: List<Int>? = null,
    var flexiblePurposes: List<Int>? = null,
    var specialPurposes: List<Int>? = null,
    var features: List<Int>? = null,
    var specialFeatures: List<Int>? = null,
    var policyUrl: String? = null,
    @Ignore
    var disclosures: List<Disclosure>? = null,
    var deviceStorageDisclosureUrl: String? = null,
    var usesNonCookieAccess: Boolean? = null,
    var usesCookies: Boolean? = null,
    var cookieRefresh: Boolean? = null,
    var cookieMaxAgeSeconds: Long? = null,

    @Ignore
    var overflow: Overflow? = null

) {
    /**
     * Builds id 0 with empty lists for the six purpose and feature lists and empty strings for
     * name and policyUrl; all other fields are null.
     */
    constructor() : this(
        0, "", emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), "",
        null, null, null, null, null
    )

    fun getDisclosures(callback: LRVendorDisclosuresCallback) {
        // Each call opens a new Main scope, so the callback runs on the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val disclosures = withContext(Dispatchers.IO) {
                    SdkSettings.getVendorDisclosures(id)
                }
                // A null result becomes an empty list, so the callback never receives null.
                callback.invoke(disclosures ?: emptyList())
            } catch (e: Exception) {
                // On failure the error is logged and the callback still fires with an empty list.
                SdkLogger.logError(this, e.localizedMessage)
                callback.invoke(emptyList())
            }
        }
    }

    // Custom vendor ids are offset by 10000
    fun getIdForTCString(): Int {
        // For example, 10005 gives 5 and 20005 gives 10005, while 10000 stays 10000 because the
        // test is strict.
        return if (id > 10000) id - 10000 else id
    }

    fun isCustom(): Boolean {
        return id > 10000
    }

    fun isFromATPList(): Boolean {
        // Any id above 20000 also passes isCustom.
        return id > 20000
    }

}
