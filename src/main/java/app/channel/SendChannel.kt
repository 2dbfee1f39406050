package app.channel

/**
 * The channel sender.
 */
interface SendChannel<in E> {
    /**
     * Returns without suspending; the result is not the element type, so it can also report
     * failure.
     */
    fun trySend(element: E): Any?

    suspend fun send(element: E)

    /**
     * @param handler called with the cause the channel was closed with
     */
    fun invokeOnClose(handler: (cause: Throwable?) -> Unit)

    /**
     * @param cause cause the channel is closed with
     */
    fun close(cause: Throwable? = null): Boolean

    /**
     * True once close has been called.
     */
    fun isClosedForSend(): Boolean
}
