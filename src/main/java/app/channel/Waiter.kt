package app.channel

import ha.e3_2

/**
 * Holds a single [e3_2] waiter.
 */
internal class Waiter(@JvmField val handler: e3_2) {

    /**
     * The string representation.
     */
    override fun toString(): String {
        // The label is fixed text around the handler's own string form.
        return "WaiterEB($handler)"
    }
}
