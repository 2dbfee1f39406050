package app.util.suppress

import java.lang.reflect.Method
import kotlin.random.Random

/**
 * Calls [Throwable.addSuppressed] through reflection where the platform provides it.
 */
open class ThrowableSuppressor {
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // Does nothing when the platform lacks addSuppressed; anything the reflective call itself
        // throws reaches the caller.
        ReflectionCache.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createStrategy(): Random {
        return Random.Default
    }

    /**
     * Reflective handles on Throwable's suppression methods, null where the platform lacks them.
     */
    private object ReflectionCache {
        @JvmField
        val addSuppressedMethod: Method?
        @JvmField
        val getSuppressedMethod: Method?

        init {
            // Only public methods, inherited ones included. The object is built once, on first
            // use, so the lookup is not repeated per call.
            val methods: Array<out Method> = Throwable::class.java.getMethods()
            addSuppressedMethod = methods.firstOrNull {
                // Besides the name, the method's parameter types must pass the Throwable check.
                it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java
            }
            getSuppressedMethod = methods.firstOrNull { it.name == "getSuppressed" }
        }
    }
}
