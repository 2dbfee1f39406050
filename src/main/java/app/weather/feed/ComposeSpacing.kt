package app.weather.feed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.Spacer as LayoutSpacer

/**
 * The feed cards' spacing: padding around and inside a card and the gaps between rows and columns.
 * Text sizes are given in sp, which already follows the user's font scale, so they pass through.
 */
object ComposeSpacing {
    fun cardPadding(): Dp = 8.dp

    fun contentPadding(): Dp = 12.dp

    /** The gap around an ad in the feed, in dp, for views sized in pixels. */
    fun adSpacing(): Float = 8f

    fun textSize(size: TextUnit): TextUnit = size

    @Composable
    fun RowSpacing() = LayoutSpacer(Modifier.width(8.dp))

    @Composable
    fun ColumnSpacingTop() = LayoutSpacer(Modifier.height(4.dp))

    @Composable
    fun ColumnSpacingMiddle() = LayoutSpacer(Modifier.height(8.dp))

    @Composable
    fun ColumnSpacingBottom() = LayoutSpacer(Modifier.height(12.dp))

    @Composable
    fun spacer(row: RowScope) = with(row) { LayoutSpacer(Modifier.weight(1f)) }
}

val cardPadding: Dp = ComposeSpacing.cardPadding()

fun scaledFontSize(size: TextUnit): TextUnit = ComposeSpacing.textSize(size)

fun responsiveTextSize(size: TextUnit): TextUnit = ComposeSpacing.textSize(size)

@Composable
fun Spacer() = ComposeSpacing.RowSpacing()

@Composable
fun rowSpacer() = ComposeSpacing.RowSpacing()

@Composable
fun RowScope.rowWeightSpacer() = ComposeSpacing.spacer(this)

@Composable
fun columnTopSpacer() = ComposeSpacing.ColumnSpacingTop()

@Composable
fun columnSpacerSmall() = ComposeSpacing.ColumnSpacingTop()

@Composable
fun columnSpacer() = ComposeSpacing.ColumnSpacingMiddle()

@Composable
fun columnBottomSpacer() = ComposeSpacing.ColumnSpacingBottom()

@Composable
fun columnSpacerLarge() = ComposeSpacing.ColumnSpacingBottom()
