package randomcore

import java.util.Random

/** A [kotlin.random.Random] that draws from a [java.util.Random] (the standard library's own base is internal). */
abstract class AbstractRandomSource : kotlin.random.Random() {
    abstract val impl: Random

    override fun nextBits(bitCount: Int): Int = impl.nextInt().ushr(32 - bitCount) and (-bitCount).shr(31)
}
