package app.channel

/** What a suspended sender or receiver runs when it is cancelled (the coroutine library's own is internal). */
internal interface WaiterHandler {
    fun invokeOnCancellation(segment: Any, index: Int)
}

/**
 * Holds a single [WaiterHandler] waiter.
 */
internal class Waiter(@JvmField val handler: WaiterHandler) {

    /**
     * The string representation.
     */
    override fun toString(): String {
        // The label is fixed text around the handler's own string form.
        return "WaiterEB($handler)"
    }
}
