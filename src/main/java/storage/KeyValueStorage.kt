package storage

import android.content.SharedPreferences

/** String values by key, read from the app's default preferences, where a consent platform keeps the IABTCF_ values. */
class KeyValueStorage(private val preferences: SharedPreferences) {
    fun getString(key: String): String? = preferences.getString(key, null)
}
