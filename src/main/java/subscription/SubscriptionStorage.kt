/*
 * Persists the subscription flag as one boolean in private shared preferences, so a flag never
 * written reads as null rather than false.
 */
package subscription

import android.content.Context
import android.content.SharedPreferences

class SubscriptionStorage(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("prefs", Context.MODE_PRIVATE)

    fun readSubscriptionActive(): Boolean? {
        return if (prefs.contains("subscriptionActive")) {
            prefs.getBoolean("subscriptionActive", false)
        } else null
    }

    fun writeSubscriptionActive(value: Boolean?) {
        // commit saves synchronously on the calling thread.
        prefs.edit().putBoolean("subscriptionActive", value!!).commit()
    }

    companion object
}
