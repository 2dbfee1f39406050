/*
 * Default behaviour for a layout modifier node, written as top-level functions that take the node
 * as an explicit parameter. A forced remeasure goes to the layout node that owns the modifier
 * node. The intrinsic size queries pass the node, scope, measurable and the constraint on the
 * other axis to NodeMeasuringIntrinsics.
 */
@file:JvmName("LayoutModifierNodeDefaults")

package androidx.compose.ui.node

import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.IntrinsicMeasureScope

/**
 * Remeasure is requested on the owning layout node, found through requireLayoutNode, and not on
 * the modifier node alone.
 */
fun forceRemeasure(node: LayoutModifierNode) {
    node.requireLayoutNode().forceRemeasure()
}

/**
 * Height queries take the available width as their argument, and width queries take the available
 * height.
 */
fun maxIntrinsicHeight(
    node: LayoutModifierNode,
    scope: IntrinsicMeasureScope,
    measurable: IntrinsicMeasurable,
    width: Int
): Int = NodeMeasuringIntrinsics.maxHeight(node, scope, measurable, width)

fun maxIntrinsicWidth(
    node: LayoutModifierNode,
    scope: IntrinsicMeasureScope,
    measurable: IntrinsicMeasurable,
    height: Int
): Int = NodeMeasuringIntrinsics.maxWidth(node, scope, measurable, height)

fun minIntrinsicHeight(
    node: LayoutModifierNode,
    scope: IntrinsicMeasureScope,
    measurable: IntrinsicMeasurable,
    width: Int
): Int = NodeMeasuringIntrinsics.minHeight(node, scope, measurable, width)

/**
 * The four intrinsic functions only forward to NodeMeasuringIntrinsics, one per min or max and
 * width or height query.
 */
fun minIntrinsicWidth(
    node: LayoutModifierNode,
    scope: IntrinsicMeasureScope,
    measurable: IntrinsicMeasurable,
    height: Int
): Int = NodeMeasuringIntrinsics.minWidth(node, scope, measurable, height)
