/*
 * Empty default bodies for the layout-aware callbacks; each ignores its node, coordinates or size.
 */
@file:JvmName("LayoutAwareModifierNodeDefaults")

package androidx.compose.ui.node

import androidx.compose.ui.layout.LayoutCoordinates

fun onLookaheadPlaced(
    node: LayoutAwareModifierNode,
    coordinates: LayoutCoordinates
) {
}

fun onPlaced(
    node: LayoutAwareModifierNode,
    coordinates: LayoutCoordinates
) {
}

fun onRemeasured(node: LayoutAwareModifierNode, size: Long) {
}
