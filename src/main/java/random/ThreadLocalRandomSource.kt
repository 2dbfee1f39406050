/*
 * Supplies random numbers from the calling thread's ThreadLocalRandom, fetched anew on each access
 * rather than stored.
 */
package random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import randomcore.AbstractRandomSource

class ThreadLocalRandomSource : AbstractRandomSource() {
    override val impl: Random
        get() = ThreadLocalRandom.current()

    /**
     * The range includes from and excludes until, and ThreadLocalRandom rejects it unless from is
     * below until.
     */
    override fun nextLong(from: Long, until: Long): Long {
        return ThreadLocalRandom.current().nextLong(from, until)
    }
}
