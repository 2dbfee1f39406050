/*
 * Handles the vendor list result for the home screen. On success it marks the shared
 * vendorListReceived flag, then stores the list in ConsentManager and saves it. Screen setup
 * starts only if readyToInit is already set. On failure it only logs the error.
 */
package com.selmemex.mobilesdk.ui.activity

import com.selmemex.mobilesdk.model.VendorList
import sdk.ConsentManager
import sdk.ConsentResult
import logging.SdkLogger
import kotlin.jvm.internal.Ref
import callback.VendorListListener

class VendorListCallback(
    private val vendorListReceived: Ref.BooleanRef,
    private val readyToInit: Ref.BooleanRef,
    private val screen: ParentHomeScreen,
) : VendorListListener {

    override fun onVendorList(list: VendorList?, error: ConsentResult?) {
        if (list != null) {
            vendorListReceived.element = true
            ConsentManager.vendorList(list)
            ConsentManager.save()
            if (readyToInit.element) {
                screen.initializeScreen()
            }
        } else {
            SdkLogger.error(this, "Get globalVendorList error: $error")
        }
    }
}
