/*
 * Answers a TCF data request by reading stored consent values from shared preferences, decoding
 * them into a TCData object and passing it to a TCDataCallback. executeCommand builds the
 * preferences wrapper and database manager from the context, then checks the callback, the stored
 * gdprApplies value and the optional id filter before calling getTcData. When gdprApplies is not
 * 1, getTcData returns a short object. Otherwise it fills the object from parseOOBData,
 * parseBinary and parsePublisherRestrictions. The id filter narrows only the vendor consent maps,
 * the vendor legitimate interest maps, the out-of-band maps and the publisher restrictions.
 */
package com.selmemex.mobilesdk.model.tcfcommands

import android.content.Context
import androidx.preference.PreferenceManager
import callbacks.TCDataCallback
import database.DatabaseManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import parser.TCStringParser
import sdk.SdkSettings
import storage.SharedPreferencesWrapper
import util.SdkInfo
import util.SdkLogger

/**
 * Holds no state; each call that needs the TC string parses it again with a new TCStringParser.
 */
internal class TCDataHandler {

    // Maps each 1-based bit position (or each requested id) to whether its bit is set.
    internal fun parseBinary(binaryString: String?, filteredIds: IntArray?): Map<String, Boolean> =
        when {
            binaryString.isNullOrEmpty() -> emptyMap()
            // With "101" and no filter the result is {1=true, 2=false, 3=true}; with filter [3, 5]
            // it is {3=true, 5=false}, because ids past the string's end map to false. Ids must be
            // at least 1, which executeCommand checks before calling.
            filteredIds != null && filteredIds.isNotEmpty() -> filteredIds.associate { id ->
                id.toString() to (id <= binaryString.length && binaryString[id - 1] == '1')
            }
            else -> binaryString.toCharArray().mapIndexed { index, char ->
                (index + 1).toString() to (char == '1')
            }.toMap()
        }

    /**
     * Picks the allowed or disallowed id list from the parsed TC string and maps each id to
     * whether that list contains it. A missing or empty list yields an empty map even when ids
     * were requested.
     */
    private suspend fun parseOOBData(
        isAllowed: Boolean,
        filteredIds: IntArray?,
        databaseManager: DatabaseManager?,
        sharedPreferences: SharedPreferencesWrapper?
    ): Map<String, Boolean> {
        val consentString = sharedPreferences?.tcString
        val parsedConsent = consentString?.let { TCStringParser().parse(it) }
        val listedVendorIds = if (isAllowed) parsedConsent?.allowed?.ids else parsedConsent?.disallowed?.ids

        if (listedVendorIds.isNullOrEmpty()) {
            return emptyMap()
        }

        return when {
            filteredIds != null && filteredIds.isNotEmpty() -> filteredIds.associate { id ->
                id.toString() to (listedVendorIds.contains(id))
            }
            else -> databaseManager?.getIds()?.associate { id ->
                id.toString() to (listedVendorIds.contains(id))
            } ?: emptyMap()
        }
    }

    /**
     * Groups vendor ids by purpose id, with the restriction type as value and 3 when the type is
     * null. Entries for purpose 2 with vendors [1] type 0 and [4] type 1 give {"2": {"1": 0, "4":
     * 1}}. A null filter keeps every vendor.
     */
    internal fun parsePublisherRestrictions(
        filteredIds: IntArray?,
        sharedPreferences: SharedPreferencesWrapper?
    ): Map<String, Map<String, Int>> {
        val restrictions = sharedPreferences?.tcString?.let { TCStringParser().parse(it) }?.publisherRestrictions?.entries

        return if (restrictions.isNullOrEmpty()) emptyMap() else restrictions.fold(emptyMap<String, Map<String, Int>>()) { merged, restriction ->
            val purposeRestrictions = restriction.vendors
                ?.filter { id -> filteredIds?.contains(id) ?: true }
                ?.associate { id -> id.toString() to (restriction.restrictionType ?: 3) }
                ?: emptyMap()

            // Entries sharing a purpose id are merged, so each one keeps its vendors.
            val purposeId = restriction.purposeId.toString()
            // If one vendor appears twice under the same purpose, the later entry's type replaces
            // the earlier one because map plus overwrites keys.
            merged + (purposeId to merged[purposeId].orEmpty() + purposeRestrictions)
        }
    }

    suspend fun executeCommand(callback: Any?, ids: Any?, context: Context?) {
        // The named preferences file is opened through SdkSettings.context, not the passed
        // context. A null context leaves both preferences and database null.
        val preferences = context?.let {
            SharedPreferencesWrapper(
                PreferenceManager.getDefaultSharedPreferences(it.applicationContext),
                SdkSettings.context?.applicationContext?.getSharedPreferences(
                    "com.selmemex.mobilesdk.preferences",
                    Context.MODE_PRIVATE
                )
            )
        }

        val database = context?.let { DatabaseManager(it.applicationContext) }

        // A callback of the wrong type is only logged; no result is sent.
        val dataCallback = callback as? TCDataCallback
        if (dataCallback == null) {
            SdkLogger.error(this, "__tcfapi: getTCFData unexpected callback type.")
            return
        }

        // An unset value (null preferences) passes this check; only the stored value -1 stops the
        // request, with a null result and false success flag.
        if (preferences?.gdprApplies == -1) {
            dataCallback.onTcData(null, false)
            SdkLogger.error(this, "__tcfapi: GDPR applies is unknown.")
            return
        }

        // Ids that are not an IntArray are treated like no ids, so the request goes unfiltered.
        val parameters = ids as? IntArray

        if (parameters == null || parameters.isEmpty()) {
            val tcData: TCData? = getTcData(database, preferences)
            dataCallback.onTcData(tcData, true)
            SdkLogger.debug(this, "__tcfapi: Sent callback for getTCFData.")
        } else {
            // A single id of zero or below fails the whole request.
            if (parameters.any { it <= 0 }) {
                dataCallback.onTcData(null, false)
                SdkLogger.error(this, "__tcfapi: Invalid number found in getTCData parameters.")
                return
            }

            val tcData: TCData? = getTcData(database, preferences, parameters)
            dataCallback.onTcData(tcData, true)
            SdkLogger.debug(this, "__tcfapi: Sent callback for filtered getTCFData.")
        }
    }

    suspend fun getTcData(
        databaseManager: DatabaseManager?,
        sharedPreferences: SharedPreferencesWrapper?,
        filter: IntArray? = null,
    ): TCData? {
        val tcString = sharedPreferences?.tcString
        val cmpId = sharedPreferences?.cmpId
        val cmpVersion = SdkInfo.cmpVersion()
        // Null preferences count as false here, so the short object with a null tcString is
        // returned.
        val gdprApplies = sharedPreferences?.gdprApplies == 1
        if (!gdprApplies) {
            return TCData(
                tcString = null,
                tcfPolicyVersion = 2,
                cmpId = cmpId,
                cmpVersion = cmpVersion,
                gdprApplies = gdprApplies
            )
        }

        val eventStatus = SdkSettings.eventStatus
        val cmpStatus = SdkSettings.cmpStatus
        val useNonStandardStacks = sharedPreferences?.useNonStandardStacks == 1
        val publisherCC = sharedPreferences?.publisherCC
        val purposeOneTreatment = sharedPreferences?.purposeOneTreatment == 1

        // Stays null when parsing fails.
        var tcData: TCData? = null
        // Decoding runs on the Default dispatcher and TCData is built on IO. Any exception is
        // logged and leaves tcData null, which executeCommand still sends with success flag true.
        withContext(Dispatchers.Default) {
            try {
                val outOfBand =
                    OutOfBand(
                        parseOOBData(true, filter, databaseManager, sharedPreferences),
                        parseOOBData(false, filter, databaseManager, sharedPreferences),
                    )

                withContext(Dispatchers.IO) {
                    tcData = TCData(
                        tcString = tcString,
                        tcfPolicyVersion = 2,
                        cmpId = cmpId,
                        cmpVersion = cmpVersion,
                        gdprApplies = gdprApplies,
                        eventStatus = eventStatus,
                        cmpStatus = cmpStatus,
                        isServiceSpecific = true,
                        useNonStandardStacks = useNonStandardStacks,
                        publisherCC = publisherCC,
                        purposeOneTreatment = purposeOneTreatment,
                        outOfBand = outOfBand,
                        purpose = PairConsents(
                            parseBinary(sharedPreferences?.purposeConsents, null),
                            parseBinary(sharedPreferences?.purposeLegitimateInterests, null)
                        ),
                        vendor = PairConsents(
                            parseBinary(sharedPreferences?.vendorConsents, filter),
                            parseBinary(sharedPreferences?.vendorLegitimateInterests, filter)
                        ),
                        specialFeatureOptins = parseBinary(sharedPreferences?.specialFeatureOptIns, null),
                        publisher = Publisher(
                            parseBinary(sharedPreferences?.publisherConsents, null),
                            parseBinary(sharedPreferences?.publisherLegitimateInterests, null),
                            PairConsents(
                                parseBinary(sharedPreferences?.publisherCustomConsents, null),
                                parseBinary(sharedPreferences?.publisherCustomLegitimateInterests, null)
                            ),
                            parsePublisherRestrictions(filter, sharedPreferences)
                        ),
                        debugMessage = "",
                        publisherCountryCode = sharedPreferences?.publisherCountry
                    )
                }
            } catch (e: Exception) {
                SdkLogger.error(this, "Get TCData parsing error: ${e.localizedMessage}.")
            }
        }

        return tcData
    }
}
