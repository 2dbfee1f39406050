package androidx.compose.ui.modifier

import androidx.compose.runtime.Stable
import androidx.compose.ui.Modifier

/** A Modifier.Element that provides a value for a [ModifierLocal]. */
@Stable
interface ModifierLocalProvider<T> : Modifier.Element {
    /**
     * Key under which this element's value is made available to modifiers that read it.
     */
    val key: ProvidableModifierLocal<T>
    val value: T
}
