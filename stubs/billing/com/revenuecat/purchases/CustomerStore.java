// Stand-in for the RevenueCat billing SDK (see Purchases.kt): the customer's active subscriptions, none.
// Only code in this package (the tests') can add one.
package com.revenuecat.purchases;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

final class CustomerStore {
    static final Map<String, Date> active = new HashMap<>();

    static Set<String> activeSubscriptions() {
        return Collections.unmodifiableSet(active.keySet());
    }

    static Date expiration(String productId) {
        return active.get(productId);
    }
}
