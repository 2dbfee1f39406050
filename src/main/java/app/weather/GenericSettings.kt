/*
 * Stores the ad-free price string in private shared preferences. initialize must run before
 * adFreePrice is first used, because the lazy prefs reads context on first access.
 */
package app.weather

import android.content.Context
import android.content.SharedPreferences

object GenericSettings {
    private lateinit var context: Context

    private val prefs: SharedPreferences by lazy {
        context.getSharedPreferences("generic_settings", Context.MODE_PRIVATE)
    }

    fun initialize(context: Context) {
        this.context = context
    }

    var adFreePrice: String?
        get() = prefs.getString("ad_free_price", null)
        set(value) { prefs.edit().putString("ad_free_price", value).apply() }
}
