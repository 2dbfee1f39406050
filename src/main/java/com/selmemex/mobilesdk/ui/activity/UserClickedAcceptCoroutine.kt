/*
 * Requests accept-all through SdkSettings with the given value and manager origin, and reports the
 * result to AcceptAllCallback.
 */
package com.selmemex.mobilesdk.ui.activity

import com.selmemex.mobilesdk.model.EventOrigin
import sdk.SdkSettings

class UserClickedAcceptCoroutine(
    private val value: Int
) {

    operator fun invoke() {
        SdkSettings.acceptAll(
            AcceptAllCallback(), value, EventOrigin.MANAGER
        )
    }
}
