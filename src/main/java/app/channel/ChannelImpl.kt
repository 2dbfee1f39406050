package app.channel

import ha.k0_2
import app.channel.d_2
import app.channel.e_2
import kotlin.coroutines.CoroutineContext

/**
 * The channel implementation.
 */
internal class ChannelImpl<E>(context: CoroutineContext, buffer: d_2<E>) : e_2<E>(
    context, buffer,
    true,
    true
), Channel<E> {

    /**
     * Closes the channel with [cause]. If the channel could not be closed and the
     * exception is not [handled] yet, it is passed on for the coroutine context.
     */
    override fun M0(cause: Throwable, handled: Boolean) {
        // The result of close tells whether this call closed the channel; only a cause it did not
        // close with and that was not handled goes to the context.
        if(!P0().close(cause) && !handled) k0_2.a(context, cause)
    }

    /**
     * Closes the channel without a cause.
     */
    override fun N0(value: Unit) {
        // Completion with a value closes without a cause, so receivers see a normal end.
        P0().close()
    }

    override fun c(): Boolean = super.c()

}
