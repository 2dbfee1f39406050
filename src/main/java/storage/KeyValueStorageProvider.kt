package storage

import android.content.Context

/** Hands out the storage over the default preferences; StartupInitializer gives it the app's context. */
object KeyValueStorageProvider {
    private lateinit var context: Context

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext
    }

    fun getKeyValueStorage(): KeyValueStorage = KeyValueStorage { context }
}
