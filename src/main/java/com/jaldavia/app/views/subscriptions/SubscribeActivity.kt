/*
 * Shows the subscription offer screen and turns it into a confirmation once a subscription is
 * active. The buttons start a purchase or a restore through SubscriptionManager, and each shows a
 * loader until its completion callback runs. While registered as a listener, product callbacks
 * update the price and a SUBSCRIPTION state swaps the texts and buttons, sets RESULT_OK and plays
 * the layout transition.
 */
package com.jaldavia.app.views.subscriptions

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.weather.AnalyticsTracker
import app.weather.GenericSettings
import com.revenuecat.purchases.models.StoreProduct
import app.databinding.ActivitySubscribeBinding
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import logging.Logger
import nl.weerplaza.app.R
import subscription.SubscriptionManager
import subscription.SubscriptionState

class SubscribeActivity : AppCompatActivity(), SubscriptionManager.SubscriptionStateListener,
    SubscriptionManager.ProductListener {

    private lateinit var ui: ActivitySubscribeBinding
    /**
     * Lazy, so getString runs only once the activity has resources, not while the object is being
     * built.
     */
    private val premiumLabel by lazy { getString(R.string.app_premium) }

    /**
     * The buy button starts a purchase through refreshStatus, and the restore button goes to
     * restorePurchases.
     */
    private val onRetryClick = { _: View -> refreshStatus() }
    private val onCloseClick = { _: View -> finish() }
    private val onManageClick = { _: View -> restorePurchases() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ui = ActivitySubscribeBinding.inflate(layoutInflater)
        setContentView(ui.root)

        ui.buyNowButton.setOnClickListener(onRetryClick)
        ui.notNowButton.setOnClickListener(onCloseClick)
        ui.restorePurchaseButton.setOnClickListener(onManageClick)

        // Shows the price cached by an earlier showPrice so the text is filled before any product
        // callback arrives; with no cached value the layout text stays.
        GenericSettings.adFreePrice?.let {
            ui.subscriptionPriceText.text = getString(R.string.subscription_price_per_year, it)
        }

        SubscriptionManager.syncCustomerInfo()
    }

    override fun onResume() {
        super.onResume()

        // Both listeners are added here and removed again in onStop.
        SubscriptionManager.addSubscriptionStateListener(this)
        SubscriptionManager.addProductListener(this)
        // The non-null assertion holds because a named class always has a simple name.
        AnalyticsTracker.trackScreenView(SubscribeActivity::class.simpleName!!, "/premium/")
    }

    override fun onStop() {
        super.onStop()
        SubscriptionManager.removeSubscriptionStateListener(this)
        SubscriptionManager.removeProductListener(this)
    }

    /**
     * Manager callbacks may arrive off the main thread, so view updates are posted with
     * runOnUiThread; onStateChanged does the same.
     */
    override fun onProductLoaded(product: StoreProduct) {
        runOnUiThread {
            showPrice(product)
        }
    }

    override fun onStateChanged(state: SubscriptionState) {
        runOnUiThread {
            showSubscriptionState(state)
        }
    }

    private fun showPrice(product: StoreProduct) {
        // Caches the formatted price for the next onCreate.
        GenericSettings.adFreePrice = product.price.formatted
        ui.subscriptionPriceText.text =
            getString(R.string.subscription_price_per_year, product.price.formatted)
    }

    private fun refreshStatus() {
        // INVISIBLE keeps the button's space in the layout, so the loader replaces it without
        // shifting other views; the completion callback restores both.
        ui.buyNowButton.visibility = View.INVISIBLE
        ui.buyNowLoader.visibility = View.VISIBLE
        SubscriptionManager.purchaseSubscription(this) {
            ui.buyNowButton.visibility = View.VISIBLE
            ui.buyNowLoader.visibility = View.GONE
        }
    }

    /**
     * Only SUBSCRIPTION changes the screen; other states are ignored, and a missing expiration
     * date only logs an error.
     */
    private fun showSubscriptionState(state: SubscriptionState) {
        if (state == SubscriptionState.SUBSCRIPTION){
            SubscriptionManager.expirationDate?.let {
                showSubscribed(it)
            } ?: Logger.error("PurchaseTime == null, this should not happen.")
        }
    }

    private fun restorePurchases() {
        ui.restoreLoader.visibility = View.VISIBLE
        ui.restorePurchaseButton.visibility = View.GONE

        SubscriptionManager.restorePurchases{
            ui.restoreLoader.visibility = View.GONE
            ui.restorePurchaseButton.visibility = View.VISIBLE
        }
    }

    /**
     * The date and time are formatted for the default locale, with a medium date and a short time.
     */
    private fun showSubscribed(expirationDate: Date) {
        val dateStyle = DateFormat.MEDIUM
        val timeStyle = DateFormat.SHORT
        val formatter = DateFormat.getDateTimeInstance(dateStyle, timeStyle, Locale.getDefault())

        with(ui) {
            subscriptionDisclaimerText.visibility = View.GONE
            descriptionText.text = getString(R.string.support_thank, premiumLabel)
            expireInfoText.text = getString(
                R.string.subscription_auto_renews_on,
                formatter.format(expirationDate)
            )
            buyNowButton.text = getString(R.string.ok)
            // Rebinds both buttons: the buy button now closes the screen and the second button
            // opens the store's subscription management page.
            buyNowButton.setOnClickListener { onDoneClick(it) }
            notNowButton.text = getString(R.string.manage_subscriptions)
            notNowButton.setOnClickListener { openSubscriptionSettings(it) }
        }
        // Tells the calling activity that a subscription is active before the transition plays.
        setResult(RESULT_OK)
        startTransition()
    }

    private fun onDoneClick(view: View) {
        finish()
    }

    private fun openSubscriptionSettings(view: View) {
        val url = "https://play.google.com/store/account/subscriptions"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(intent)
    }

    private fun startTransition() {
        ui.motionLayout.transitionToEnd()
    }
}
