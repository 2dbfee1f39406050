/*
 * When an accept-all action completes, fires the accept-all click event and then the completion
 * event, whatever the success flag or result.
 */
package com.selmemex.mobilesdk.ui.activity

import sdk.ConsentResult
import sdk.SdkSettings
import event.UserAction
import callback.ActionCallback

class AcceptAllCallback : ActionCallback {

    override fun onAction(success: Boolean, result: ConsentResult?) {
        SdkSettings.fireEvent(UserAction.ACCEPT_ALL_BUTTON_CLICKED)
        SdkSettings.fireEvent(UserAction.USER_ACTION_COMPLETE)
    }
}
