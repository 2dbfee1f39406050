@file:JvmName("b_2")

package androidx.compose.ui.node

import androidx.compose.ui.layout.LayoutCoordinates

/**
 * Empty body, so calling it has no effect on the node.
 */
fun a(
    node: LayoutAwareModifierNode,
    coordinates: LayoutCoordinates
) {
}

fun b(
    node: LayoutAwareModifierNode,
    coordinates: LayoutCoordinates
) {
}

/**
 * Empty body; the size argument is ignored.
 */
fun c(node: LayoutAwareModifierNode, size: Long) {
}
