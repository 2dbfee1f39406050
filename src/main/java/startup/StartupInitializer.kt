package startup

import android.content.Context
import logging.Logger
import storage.KeyValueStorageProvider

/** What the app sets up once at process start, after its request queue: the log and the consent storage. */
object StartupInitializer {
    @JvmStatic
    fun init(context: Context) {
        Logger.init(Logger.Config())
        Logger.setTag(context.applicationInfo.loadLabel(context.packageManager).toString())
        KeyValueStorageProvider.init(context)
    }
}
