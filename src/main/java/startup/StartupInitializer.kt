package startup

import android.content.Context
import logging.Logger

/** What the app sets up once at process start, after its request queue: the log. */
object StartupInitializer {
    @JvmStatic
    fun init(context: Context) {
        Logger.init(Logger.Config())
        Logger.setTag(context.applicationInfo.loadLabel(context.packageManager).toString())
    }
}
