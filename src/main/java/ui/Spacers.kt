package ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import app.weather.feed.ComposeSpacing

/** Gaps between the pieces of a card: beside text, beside an icon and between rows. */
@Composable
fun HorizontalSpacer() = Spacer(Modifier.width(8.dp))

@Composable
fun IconSpacer() = Spacer(Modifier.width(4.dp))

@Composable
fun VerticalSpacer() = Spacer(Modifier.height(8.dp))

@Composable
fun TextUnit.adjustedTextSize(): TextUnit = ComposeSpacing.textSize(this)
