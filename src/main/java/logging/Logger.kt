package logging

import android.util.Log

/**
 * The app's log: every line goes to the Android log under one tag. StartupInitializer sets it up at
 * process start; a widget broadcast sets it up again.
 */
object Logger {
    /** How the log is set up: the tag its lines carry. */
    class Config @JvmOverloads constructor(val tag: String = "Weather")

    private var tag = "Weather"

    @JvmStatic
    val instance: Logger
        get() = this

    @JvmStatic
    fun init(config: Config) {
        tag = config.tag
    }

    @JvmStatic
    fun setTag(tag: String) {
        this.tag = tag
    }

    /** A debug line; with arguments the message is a String.format pattern. */
    @JvmStatic
    fun d(message: String, vararg args: Any?) {
        Log.d(tag, format(message, args))
    }

    @JvmStatic
    fun debug(message: String, vararg args: Any?) {
        Log.d(tag, format(message, args))
    }

    @JvmStatic
    fun log(message: String?) {
        Log.i(tag, message ?: "null")
    }

    @JvmStatic
    fun warn(message: String) {
        Log.w(tag, message)
    }

    @JvmStatic
    fun error(message: String) {
        Log.e(tag, message)
    }

    @JvmStatic
    fun error(throwable: Throwable) {
        Log.e(tag, throwable.message, throwable)
    }

    @JvmStatic
    fun error(throwable: Throwable, message: String) {
        Log.e(tag, message, throwable)
    }

    private fun format(message: String, args: Array<out Any?>) = if (args.isEmpty()) message else String.format(message, *args)
}
