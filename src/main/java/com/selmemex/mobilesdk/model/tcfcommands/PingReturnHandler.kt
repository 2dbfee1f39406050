package com.selmemex.mobilesdk.model.tcfcommands

import android.content.Context

import androidx.preference.PreferenceManager

import settings.CmpStatus
import settings.SdkSettings

import database.DatabaseManager

import logging.SdkLogger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import callbacks.PingReturnCallback

import storage.SharedPreferencesWrapper

/**
 * Handles the ping return operation for the TCF (Transparency and Consent Framework).
 * This class is responsible for constructing and returning a [PingReturn] object
 * including necessary configurations and preferences fetched from the SDK.
 */
class PingReturnHandler {
    /**
     * Constructs a [PingReturn] object by fetching relevant data from the provided database manager and
     * shared preferences. This method asynchronously determines the CMP (Consent Management Platform)
     * status, display status, and other configuration settings.
     *
     * @param databaseManager The manager responsible for accessing the GVL (Global Vendor List) version.
     * @param sharedPreferences The encapsulated shared preferences containing various settings like
     * GDPR applicability, CMP version, CMP ID, and TCF policy version.
     * @return A [PingReturn] object populated with all relevant information.
     */
    private suspend fun getPingReturn(
        databaseManager: DatabaseManager?,
        sharedPreferences: SharedPreferencesWrapper?
    ): PingReturn {
        // Determine if GDPR applies based on stored shared preference value
        val gdprApplies: Boolean = sharedPreferences?.getGdprAppliesFlag() == 1
        // Determine the CMP status from SdkSettings
        val cmpStatus = SdkSettings.cmpStatus
        // Check if CMP is loaded based on the current CMP status
        val cmpLoaded = cmpStatus == CmpStatus.LOADED.name
        // Fetch the current display status from SdkSettings
        val displayStatus = SdkSettings.displayStatus
        // Static API version
        val apiVersion = "2"
        // CMP version from shared preferences
        val cmpVersion: Int? = sharedPreferences?.getCmpVersion()
        // CMP ID from shared preferences
        val cmpId: Int? = sharedPreferences?.getCmpId()
        // GVL version from the database manager
        val gvlVersion: Int? = databaseManager?.getGvlVersion()
        // TCF policy version from shared preferences
        val tcfPolicyVersion: Int? = sharedPreferences?.getTcfPolicyVersion()
        // Constructing the PingReturn object with fetched data
        return PingReturn(
            gdprApplies = gdprApplies,
            cmpLoaded = cmpLoaded,
            cmpStatus = cmpStatus,
            displayStatus = displayStatus,
            apiVersion = apiVersion,
            cmpVersion = cmpVersion,
            cmpId = cmpId,
            gvlVersion = gvlVersion,
            tcfPolicyVersion = tcfPolicyVersion
        )
    }


    /**
     * Executes the ping return command asynchronously. It sets up the storage and database access
     * and executes a callback with the constructed [PingReturn] object.
     *
     * @param callback The callback function to handle the [PingReturn] object.
     * @param context The Android context, used here to access shared preferences and database manager.
     */
    fun executeCommand(callback: Any?, context: Context?) {
        // Initialize shared preferences wrapper if context is available
        val sharedPreferencesStorage = if (context != null) {
            // Default preferences come from the application context of the passed context, so an
            // activity context is not held by the wrapper.
            val sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
            // This second store is resolved from SdkSettings.context, not from the passed context,
            // so it can be null even when a context is given.
            val sdkSharedPreferences = SdkSettings.context?.applicationContext?.getSharedPreferences(
                "com.selmemex.mobilesdk.preferences", Context.MODE_PRIVATE)
            // The wrapper receives both stores; the second may be null as described above.
            SharedPreferencesWrapper(sharedPreferences, sdkSharedPreferences)
        } else {
            // Without a context, every preference read in getPingReturn yields null, so
            // gdprApplies becomes false and cmpVersion, cmpId and tcfPolicyVersion stay null.
            null
        }

        // Initialize database manager if context is available
        val databaseManager = if (context != null) DatabaseManager(context.applicationContext) else null

        // Cast the generic callback to the specific [PingReturnCallback] type
        val specificCallback = (callback as? PingReturnCallback)
        // Validate the type of the callback and log error if type is incorrect
        if (specificCallback == null) {
            // The storage and database objects are already built at this point; a wrong callback
            // type only gets logged here and nothing is returned to the caller.
            SdkLogger.log(this, "__tcfapi: pingReturn unexpected callback type.")
            // Returning here means the callback is never invoked, so a caller waiting for a ping
            // result gets no reply at all.
            return
        }
        // Asynchronously execute the command using a coroutine
        CoroutineScope(Dispatchers.Default).launch{
            // Retrieve the ping return object
            val pingReturn = getPingReturn(databaseManager, sharedPreferencesStorage)
            // Invoke the callback with the generated ping return data
            specificCallback.onPingReturn(pingReturn)
        }
    }
}
