/*
 * Tracks whether the user has a paid subscription that turns ads off, using RevenueCat for
 * products, purchases and customer info, with a SubscriptionStorage flag as the persisted
 * fallback. initialize must run first, because it creates the storage that every state read and
 * write uses, configures Purchases, and starts a product fetch and a customer-info sync. Purchase,
 * restore and sync results all pass through applyCustomerInfo, which derives the state from a
 * single active subscription id, records the expiration date and saves the state. Listeners are
 * held by weak references and are told of changes by posts to the main thread. A listener added
 * later gets the current value at once, on the calling thread.
 */
package subscription

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.LogLevel
import com.revenuecat.purchases.PurchaseParams
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesConfiguration
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.getCustomerInfoWith
import com.revenuecat.purchases.getProductsWith
import com.revenuecat.purchases.purchaseWith
import com.revenuecat.purchases.restorePurchasesWith
import com.revenuecat.purchases.models.StoreProduct
import java.lang.ref.WeakReference
import java.util.Date
import logging.Logger

object SubscriptionManager {
    /**
     * Any state read or write before initialize throws UninitializedPropertyAccessException.
     */
    private lateinit var storage: SubscriptionStorage

    /**
     * When a listener is collected, its entry stays in the list and is skipped during
     * notification.
     */
    private var productListeners: MutableList<WeakReference<ProductListener>> =
        mutableListOf()
    private var subscriptionStateListeners: MutableList<WeakReference<SubscriptionStateListener>> =
        mutableListOf()
    /**
     * Stays UNKNOWN until either the stored flag or fetched customer info supplies a value.
     */
    private var state: SubscriptionState = SubscriptionState.UNKNOWN
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Set only by a successful fetchProduct and never cleared afterwards.
     */
    private var cachedProduct: StoreProduct? = null

    /**
     * Stays null until customer info has been applied, and can still be null after that.
     */
    var expirationDate: Date? = null
        private set

    interface SubscriptionStateListener {
        fun onStateChanged(state: SubscriptionState)
    }

    interface ProductListener {
        fun onProductLoaded(product: StoreProduct)
    }

    /**
     * The stored flag is used only while the in-memory state is UNKNOWN. Example: state UNKNOWN
     * with a stored false gives FREE_USER, and with nothing stored the result stays UNKNOWN.
     */
    private fun resolveState(): SubscriptionState {
        val storageValue = storage.readSubscriptionActive()
        if (state == SubscriptionState.UNKNOWN && storageValue != null) {
            state = if (storageValue) {
                SubscriptionState.SUBSCRIPTION
            } else {
                SubscriptionState.FREE_USER
            }
        }

        return state
    }

    /**
     * Storage keeps only a boolean, so any state other than SUBSCRIPTION is written as false.
     */
    private fun saveState(value: SubscriptionState) {
        storage.writeSubscriptionActive(value == SubscriptionState.SUBSCRIPTION)
        state = value
        // Publish new state to listeners
        postStateUpdate(value)
    }

    /**
     * Only SUBSCRIPTION hides ads, so the answer is also true while the state is UNKNOWN.
     */
    fun hasAds(): Boolean {
        Logger.instance.debug("hasAds: ${resolveState() != SubscriptionState.SUBSCRIPTION}")
        return resolveState() != SubscriptionState.SUBSCRIPTION
    }

    /**
     * onPurchaseFlowEnded runs on error, including user cancellation, and on success it runs
     * before the customer info is applied.
     */
    private fun purchase(activity: Activity, product: StoreProduct, onPurchaseFlowEnded: () -> Unit) {
        val params = PurchaseParams.Builder(activity, product).build()
        Purchases.sharedInstance.purchaseWith(
            params,
            onError = { error, userCancelled ->
                onPurchaseFlowEnded()
                Logger.instance.error("launchPurchaseFlow userCancelled($userCancelled). Error:($error)")
            },
            onSuccess = { _, customerInfo ->
                onPurchaseFlowEnded()
                applyCustomerInfo(customerInfo)
            }
        )
    }

    fun purchaseSubscription(activity: Activity, onPurchaseFlowEnded: () -> Unit) {
        val currentProduct = cachedProduct
        if (currentProduct != null) {
            purchase(activity, currentProduct, onPurchaseFlowEnded)
        } else {
            // If the fetch fails or returns no product, the purchase never starts and the flow ends.
            fetchProduct(onPurchaseFlowEnded) { product ->
                purchase(activity, product, onPurchaseFlowEnded)
            }
        }
    }

    // Publish new state to listeners
    private fun postStateUpdate(newState: SubscriptionState) {
        // Posting makes listeners run on the main thread, after the current call returns, whatever
        // thread saveState ran on.
        mainHandler.post { notifyStateListeners(newState) }
    }

    private fun notifyStateListeners(newState: SubscriptionState) {
        // A copy is walked, since a listener may remove itself when told the state.
        for (ref in subscriptionStateListeners.toList()) {
            // A collected listener yields null here and is skipped.
            ref.get()?.onStateChanged(newState)
        }
    }

    private fun postProductUpdate(product: StoreProduct) {
        mainHandler.post { notifyProductListeners(product) }
    }

    private fun notifyProductListeners(product: StoreProduct) {
        for (ref in productListeners) {
            ref.get()?.onProductLoaded(product)
        }
    }

    /**
     * Only the first returned product is used, and an empty list calls onFailed just as an error
     * does. The cache is set before the post and before onLoaded, so a listener added in between
     * receives the product directly.
     */
    private fun fetchProduct(onFailed: () -> Unit = {}, onLoaded: (StoreProduct) -> Unit = {}) {
        Purchases.sharedInstance.getProductsWith(
            listOf("ads.subscription.year"),
            onError = { error: PurchasesError ->
                Logger.instance.error("RevenueCat error: ${error.code} - ${error.message}")
                onFailed()
            }
        ) { products ->
            products.getOrNull(0)?.let { product ->
                cachedProduct = product
                postProductUpdate(product)
                onLoaded(product)
            } ?: onFailed()
        }
    }

    /**
     * Errors are only logged, and the current state and expiration date stay as they were.
     */
    fun syncCustomerInfo() {
        Purchases.sharedInstance.getCustomerInfoWith(
            onError = { error ->
                Logger.instance.error("RevenueCat error: ${error.code} - ${error.message}")
            },
            onSuccess = { customerInfo ->
                applyCustomerInfo(customerInfo)
            }
        )
    }

    private fun applyCustomerInfo(customerInfo: CustomerInfo) {
        // The exact id checked here differs from the id that fetchProduct requests, so any other
        // active subscription gives FREE_USER.
        val isActive = customerInfo.activeSubscriptions.contains("ads.subscription.year:p1y")
        val newState = if (isActive) {
            SubscriptionState.SUBSCRIPTION
        } else {
            SubscriptionState.FREE_USER
        }
        expirationDate = customerInfo.getExpirationDateForProductId("ads.subscription.year:p1y")
        // Saving also posts the new state to the listeners, once, on the main thread.
        saveState(newState)
    }

    // Allow listener to monitor subscription state changes
    fun addSubscriptionStateListener(subscriptionStateListener: SubscriptionStateListener) {
        // Adding the same listener twice creates two entries, so it is notified twice. It may also
        // get the current state now and then the same state again from a pending post.
        subscriptionStateListeners.add(WeakReference(subscriptionStateListener))
        // Report current state to new listener
        subscriptionStateListener.onStateChanged(resolveState())
    }

    fun removeSubscriptionStateListener(subscriptionStateListener: SubscriptionStateListener) {
        // Compares with ==, so every entry equal to the listener is removed, and collected entries
        // remain.
        subscriptionStateListeners.removeAll { it.get() == subscriptionStateListener }
    }

    fun addProductListener(productListener: ProductListener) {
        // When nothing is cached, each call starts another fetch, and this listener learns of the
        // product through the posted notification.
        productListeners.add(WeakReference(productListener))
        val product = cachedProduct
        if (product != null) {
            productListener.onProductLoaded(product)
        } else {
            fetchProduct()
        }
    }

    fun removeProductListener(productListener: ProductListener) {
        productListeners.removeAll { it.get() == productListener }
    }

    /**
     * On success, onRestoreFinished runs after the state is applied, the reverse of purchase's
     * order, and it runs on error as well.
     */
    fun restorePurchases(onRestoreFinished: () -> Unit) {
        Purchases.sharedInstance.restorePurchasesWith(
            onError = { error ->
                Logger.instance.error("restorePurchases: Unable to restore purchases $error")
                onRestoreFinished()
            },
            onSuccess = { customerInfo ->
                applyCustomerInfo(customerInfo)
                onRestoreFinished()
            }
        )
    }

    fun initialize(context: Context) {
        // Storage must exist before the fetch and sync below, because their callbacks end in
        // saveState.
        storage = SubscriptionStorage(context)

        Purchases.logLevel = LogLevel.INFO

        val configuration = PurchasesConfiguration.Builder(context, "YOUR_REVENUECAT_API_KEY").build()
        Purchases.configure(configuration)

        // Neither request is awaited, and their results arrive later through callbacks.
        fetchProduct()
        syncCustomerInfo()
    }
}
