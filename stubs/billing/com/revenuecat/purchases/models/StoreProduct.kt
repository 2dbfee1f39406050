// Stand-in for the RevenueCat billing SDK (see Purchases.kt): a store product and its price.
package com.revenuecat.purchases.models

class Price(val formatted: String)

class StoreProduct(val id: String, val price: Price)
