/*
 * Requests deny-all through SdkSettings with the given value and manager origin, and reports the
 * result to DenyAllCallback.
 */
package com.selmemex.mobilesdk.ui.activity

import com.selmemex.mobilesdk.model.EventOrigin
import sdk.SdkSettings

class UserClickedDenyCoroutine(
    private val value: Int
) {
    operator fun invoke() {
        SdkSettings.denyAll(
            DenyAllCallback(), value, EventOrigin.MANAGER
        )
    }
}
