/*
 * Dispatches TCF API calls by command name to handlers, passing each one the app context from
 * SdkSettings. The version is checked before the command, so a call with any version other than 2
 * is only logged, and unknown commands are logged the same way. Adding and removing event
 * listeners both go through one shared handler.
 */
package com.selmemex.mobilesdk

import androidx.annotation.Keep
import com.selmemex.mobilesdk.model.TcfApiCommand
import com.selmemex.mobilesdk.model.tcfcommands.EventStatusListenerCommandHandler
import com.selmemex.mobilesdk.model.tcfcommands.PingReturnHandler
import com.selmemex.mobilesdk.model.tcfcommands.TCDataHandler
import f5.SdkSettings
import i6.SdkLogger
import java.util.logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Created once at file level, so a listener added by one call can be found and removed by a later
 * call.
 */
private val commandHandler = EventStatusListenerCommandHandler()

@Keep
@Suppress("unused")
fun __tcfapi(command: String, version: Int, callback: Any?, parameter: Any?) {
    when {
        version != 2 -> {
            SdkLogger.log(Logger.getLogger("__tcfapi"), "__tcfapi Unknown apiVersion.")
        }
        command == TcfApiCommand.GET_TC_DATA.commandName -> {
            // Each call launches on a fresh scope on the Default dispatcher, so __tcfapi returns
            // before the handler runs; PING and REMOVE_EVENT_LISTENER run on the caller's thread
            // instead.
            CoroutineScope(Dispatchers.Default).launch {
                TCDataHandler().executeCommand(callback, parameter, SdkSettings.getAppContext())
            }
        }
        command == TcfApiCommand.PING.commandName -> {
            PingReturnHandler().executeCommand(callback, SdkSettings.getAppContext())
        }
        command == TcfApiCommand.ADD_EVENT_LISTENER.commandName -> {
            CoroutineScope(Dispatchers.Default).launch {
                commandHandler.addListener(version, callback, SdkSettings.getAppContext())
            }
        }
        command == TcfApiCommand.REMOVE_EVENT_LISTENER.commandName -> {
            // Removal gets the parameter rather than the app context, unlike addListener.
            commandHandler.removeListener(version, callback, parameter)
        }
        else -> {
            SdkLogger.log(Logger.getLogger("__tcfapi"), "__tcfapi Unknown command.")
        }
    }
}
