package spacing

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.weather.feed.ComposeSpacing

/** Gaps in a list entry: after its icon, between title and message, and before its button. */
@Composable
fun IconTextSpacer() = Spacer(Modifier.width(12.dp))

@Composable
fun TitleMessageSpacer() = ComposeSpacing.ColumnSpacingTop()

@Composable
fun TextButtonSpacer() = ComposeSpacing.RowSpacing()
