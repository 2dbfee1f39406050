package ui.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The gap before a button's chevron. */
@Composable
fun ChevronSpacer() = Spacer(Modifier.width(4.dp))
