package app.channel

import ha.m0_2

/**
 * A [SendChannel] that is also an [m0_2].
 */
interface Channel<E> : m0_2, SendChannel<E>
