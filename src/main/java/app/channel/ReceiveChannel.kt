package app.channel

import app.channel.f_2
import java.util.concurrent.CancellationException

/**
 * The channel receiver.
 */
interface ReceiveChannel<out E> {
    fun iterator(): f_2<E>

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
