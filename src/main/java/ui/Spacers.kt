package ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import app.weather.feed.ComposeSpacing

/** Gaps between the pieces of a card: beside text, beside an icon and between rows. */
@Composable
fun HorizontalSpacer() = ComposeSpacing.RowSpacing()

@Composable
fun IconSpacer() = Spacer(Modifier.width(4.dp))

@Composable
fun VerticalSpacer() = ComposeSpacing.ColumnSpacingMiddle()

@Composable
fun TextUnit.adjustedTextSize(): TextUnit = ComposeSpacing.textSize(this)
