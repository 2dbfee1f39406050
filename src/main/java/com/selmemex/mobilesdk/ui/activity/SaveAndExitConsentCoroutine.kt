/*
 * Saves the given consent data and value through SdkSettings with manager origin. A
 * ConsentActionCallback reads this screen's exit flags when the save completes.
 */
package com.selmemex.mobilesdk.ui.activity

import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.model.EventOrigin
import sdk.SdkSettings

class SaveAndExitConsentCoroutine(

    private val data: ConsentData,
    private val value: Int,
    private val screen: ParentHomeScreen,

    ) {
    operator fun invoke() {
        SdkSettings.saveConsent(
            ConsentActionCallback(screen), data, value, EventOrigin.MANAGER
        )
    }
}
