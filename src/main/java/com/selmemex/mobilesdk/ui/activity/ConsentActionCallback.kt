/*
 * After a save-consent action, fires an exit or save-and-exit event depending on the screen's
 * flags, then always fires the completion event.
 */
package com.selmemex.mobilesdk.ui.activity

import sdk.ConsentResult
import sdk.SdkSettings
import event.UserAction
import callback.ActionCallback

class ConsentActionCallback(
    private val screen: ParentHomeScreen,
) : ActionCallback {

    override fun onAction(success: Boolean, result: ConsentResult?) {
        // closeRequested wins over exitConfirmed. If neither is set, only the completion event
        // fires.
        if (screen.closeRequested) {
            SdkSettings.fireEvent(UserAction.EXIT_BUTTON_CLICKED)
        } else if (screen.exitConfirmed) {
            SdkSettings.fireEvent(UserAction.SAVE_AND_EXIT_BUTTON_CLICKED)
        }
        SdkSettings.fireEvent(UserAction.USER_ACTION_COMPLETE)
    }
}
