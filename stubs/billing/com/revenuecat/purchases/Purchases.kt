// Stand-in for the RevenueCat billing SDK (it needs a billing library that is not served; the billing
// service is not rebuilt). It answers unpaid: the store offers one product, the yearly ad-free
// subscription, with its price; a purchase fails as "billing unavailable"; the customer has no active
// subscription, and a restore finds none. Answers come on the main thread, as the SDK's do.
package com.revenuecat.purchases

import android.os.Handler
import android.os.Looper
import com.revenuecat.purchases.models.Price
import com.revenuecat.purchases.models.StoreProduct

enum class LogLevel { VERBOSE, DEBUG, INFO, WARN, ERROR }

enum class PurchasesErrorCode { PurchaseNotAllowedError }

class PurchasesError(val code: PurchasesErrorCode, val message: String) {
    override fun toString(): String = "$code: $message"
}

class PurchasesConfiguration private constructor() {
    class Builder(context: android.content.Context, apiKey: String) {
        fun build(): PurchasesConfiguration = PurchasesConfiguration()
    }
}

class PurchaseParams private constructor(val product: StoreProduct) {
    class Builder(activity: android.app.Activity, private val product: StoreProduct) {
        fun build(): PurchaseParams = PurchaseParams(product)
    }
}

class CustomerInfo(val activeSubscriptions: Set<String>) {
    fun getExpirationDateForProductId(productId: String): java.util.Date? = CustomerStore.expiration(productId)
}

class Purchases private constructor() {
    private val main = Handler(Looper.getMainLooper())
    private val products = listOf(StoreProduct("ads.subscription.year", Price("€ 4,99")))

    internal fun customerInfo() = CustomerInfo(CustomerStore.activeSubscriptions())

    internal fun answer(block: () -> Unit) {
        main.post(block)
    }

    internal fun products(ids: List<String>) = products.filter { it.id in ids }

    companion object {
        @JvmStatic
        var logLevel: LogLevel = LogLevel.WARN

        @JvmStatic
        lateinit var sharedInstance: Purchases
            private set

        @JvmStatic
        fun configure(configuration: PurchasesConfiguration): Purchases {
            sharedInstance = Purchases()
            return sharedInstance
        }
    }
}

fun Purchases.getCustomerInfoWith(onError: (PurchasesError) -> Unit, onSuccess: (CustomerInfo) -> Unit) {
    answer { onSuccess(customerInfo()) }
}

fun Purchases.getProductsWith(
    productIds: List<String>,
    onError: (PurchasesError) -> Unit,
    onGetStoreProducts: (List<StoreProduct>) -> Unit
) {
    answer { onGetStoreProducts(products(productIds)) }
}

fun Purchases.purchaseWith(
    purchaseParams: PurchaseParams,
    onError: (error: PurchasesError, userCancelled: Boolean) -> Unit,
    onSuccess: (transaction: Any?, customerInfo: CustomerInfo) -> Unit
) {
    answer { onError(PurchasesError(PurchasesErrorCode.PurchaseNotAllowedError, "Billing is not available on this device"), false) }
}

fun Purchases.restorePurchasesWith(onError: (PurchasesError) -> Unit, onSuccess: (CustomerInfo) -> Unit) {
    answer { onSuccess(customerInfo()) }
}
