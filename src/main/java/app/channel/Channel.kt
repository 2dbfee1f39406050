package app.channel

import kotlinx.coroutines.CoroutineScope

/**
 * A [SendChannel] that is also a [CoroutineScope].
 */
interface Channel<E> : CoroutineScope, SendChannel<E>
