/*
 * Wraps runtime permission requests in a lifecycle observer, which must be added to an owner's
 * lifecycle so that onCreate registers the result launcher before any request. requestPermissions
 * stores the callback and the settings flag, then calls back at once if everything is already
 * granted and otherwise launches the system dialog. The registered result handler reads those
 * stored values, calling back when every permission is approved or opening the app's settings
 * screen on denial when asked to. Each request replaces the previous callback and flag.
 */
package com.jaldavia.app.util

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.NonNull
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class PermissionUtil private constructor(
    private val context: Context,
    private val registry: ActivityResultRegistry
) : DefaultLifecycleObserver {

    companion object {

        @JvmStatic
        fun create(context: Context, registry: ActivityResultRegistry): PermissionUtil {
            return PermissionUtil(context, registry)
        }

        /**
         * Checks fine location only, so a grant of coarse location alone still gives false.
         */
        @JvmStatic
        fun hasLocationPermission(context: Context): Boolean {
            return ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

    interface PermissionCallback {
        fun onPermissionGranted()
    }

    /**
     * The result handler reads this when results arrive, so it holds the value from the most
     * recent requestPermissions call.
     */
    private var openSettingsOnFailure = false

    private lateinit var permissionLauncher: ActivityResultLauncher<Array<String>>

    private lateinit var callBack: PermissionCallback

    /**
     * Returns true for an empty array, because all() over no elements holds, so requestPermissions
     * then calls back without launching anything.
     */
    private fun allPermissionsGranted(permission: Array<String>) = permission.all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    private fun openAppSettings() {

        val intent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", context.packageName, null)
        )

        // A new task is needed because context may not be an activity, and starting an activity
        // from a non-activity context requires it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        context.startActivity(intent)
    }

    fun requestPermissions(
        @NonNull permission: Array<String>,
        openAppSettingsInCaseFailed: Boolean,
        callBack: PermissionCallback
    ) {
        this.callBack = callBack
        openSettingsOnFailure = openAppSettingsInCaseFailed
        when (allPermissionsGranted(permission)) {
            true -> this.callBack.onPermissionGranted()
            else -> permissionLauncher.launch(permission)
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        // Must run in onCreate, before any requestPermissions call; launching earlier fails
        // because permissionLauncher is still uninitialised. Each instance has its own key, so that an
        // activity's two helpers each get their own results.
        permissionLauncher = registry.register(
            "key${System.identityHashCode(this)}",
            owner,
            ActivityResultContracts.RequestMultiplePermissions()
        ) {
            when {
                // Every permission approved; an empty result (an interrupted request) grants nothing.
                it.isNotEmpty() && it.all { data -> data.value } -> callBack.onPermissionGranted()
                // At least one permission was denied: optionally send the user to the app settings
                else -> if (it.any { data -> !data.value }) if (openSettingsOnFailure) openAppSettings()
            }
        }
    }
}
