/*
 * Shows a cookie-consent prompt that closes in one of three ways: ConsentManager reports an
 * accept-all click, SubscribeActivity returns RESULT_OK, or the close button is pressed. On
 * accept-all, the consent read from ConsentManager is passed to Ads before the screen finishes.
 * Reject clears the cookie settings and leaves the prompt open.
 */
package com.jaldavia.app.views

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.jaldavia.app.ads.Ads
import databinding.ActivityAskForCookiesBinding
import com.jaldavia.app.views.subscriptions.SubscribeActivity
import consent.ConsentError
import consent.ConsentManager
import consentevents.ConsentEvent
import consentevents.ConsentListener
import cookies.CookieSettings

class AskForCookiesActivity : AppCompatActivity() {
    private lateinit var ui: ActivityAskForCookiesBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ui = ActivityAskForCookiesBinding.inflate(layoutInflater)
        setContentView(ui.root)

        ui.rejectButton.setOnClickListener { onRejectClicked(it) }
        ui.subscribeButton.setOnClickListener { onSubscribeClicked(it) }
        ui.closeButton.setOnClickListener { onCloseClicked(it) }

        ConsentManager.addListener(object : ConsentListener {
            override fun onEvent(event: ConsentEvent) {
                // Only the accept-all event is acted on; other events and all errors are ignored.
                if (event === ConsentEvent.ACCEPT_ALL_BUTTON_CLICKED) {
                    Ads.setConsent(ConsentManager.getConsent())
                    finish()
                }
            }

            override fun onError(error: ConsentError) {
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The request code is not checked, so any result of RESULT_OK closes the prompt, and a
        // cancelled subscription leaves it shown.
        if (resultCode == RESULT_OK) {
            finish()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun onSubscribeClicked(v: View) {
        startActivityForResult(Intent(this, SubscribeActivity::class.java), 1000)
    }

    private fun onCloseClicked(v: View) {
        finish()
    }

    private fun onRejectClicked(v: View) {
        // This does not finish the activity or pass anything to Ads.
        CookieSettings.clear()
    }
}
