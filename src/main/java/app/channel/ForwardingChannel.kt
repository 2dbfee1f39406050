package app.channel

import ha.e3_2
import ha.o_2
import app.channel.h_2
import ma.e0_2

/**
 * Waiter that passes its calls on to [delegate].
 */
internal class ForwardingChannel<E> : e3_2 {
    /**
     * Receiver of the forwarded calls.
     */
    lateinit var delegate: o_2<h_2<out E>>

    /**
     * Every call is passed through unchanged; delegate must be set before the first call or
     * lateinit throws.
     */
    override fun b(segment: e0_2<*>, index: Int) {
        delegate.b(segment, index)
    }
}
