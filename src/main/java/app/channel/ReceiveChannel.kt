package app.channel

import kotlinx.coroutines.channels.ChannelIterator
import java.util.concurrent.CancellationException

/**
 * The channel receiver.
 */
interface ReceiveChannel<out E> {
    fun iterator(): ChannelIterator<E>

    /**
     * Returns without suspending, unlike receive.
     */
    fun pollValue(): Any?

    /**
     * @param cause why the channel is cancelled
     */
    fun cancel(cause: CancellationException?)

    suspend fun receive(): E
}
