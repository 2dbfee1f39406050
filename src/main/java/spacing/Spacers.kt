package spacing

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Gaps in a list entry: after its icon, between title and message, and before its button. */
@Composable
fun IconTextSpacer() = Spacer(Modifier.width(12.dp))

@Composable
fun TitleMessageSpacer() = Spacer(Modifier.height(4.dp))

@Composable
fun TextButtonSpacer() = Spacer(Modifier.width(8.dp))
