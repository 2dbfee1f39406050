package storage

import android.content.Context
import android.preference.PreferenceManager

/** String values by key, read at each call from the app's default preferences, where a consent platform keeps the IABTCF_ values. */
class KeyValueStorage(private val context: () -> Context) {
    fun getString(key: String): String? = PreferenceManager.getDefaultSharedPreferences(context()).getString(key, null)
}
