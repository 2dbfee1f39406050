/*
 * Draws a vertical menu of tappable rows on the surface color, each followed by a divider:
 * feedback and contact always, plus FAQ at the top only when showFaq is true. FaqAndFeedback keeps
 * no state and hands each tap to the matching caller lambda, while MenuItem builds one row from a
 * drawable id and a string id.
 */
package views.faq

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.weather.feed.ComposeSpacing
import nl.weerplaza.app.R

@Composable
fun FaqAndFeedback(
    showFaq: Boolean,
    onFaqClicked: () -> Unit,
    onFeedbackClicked: () -> Unit,
    onContactClicked: () -> Unit
) {
    Box {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(color = MaterialTheme.colorScheme.surface),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // When showFaq is false, both the FAQ row and its divider are left out, so the
            // feedback row becomes the first entry.
            if (showFaq) {
                MenuItem(drawable = R.drawable.ic_faq, text = R.string.faq, onClick = onFaqClicked)
                Divider()
            }

            MenuItem(drawable = R.drawable.ic_feedback, text = R.string.get_feedback, onClick = onFeedbackClicked)
            Divider()

            MenuItem(drawable = R.drawable.ic_contact, text = R.string.contact_us, onClick = onContactClicked)
            Divider()
        }
    }
}

@Composable
private fun MenuItem(
    @DrawableRes drawable: Int,
    @StringRes text: Int,
    onClick: () -> Unit
) {
    // Because clickable comes before padding, the touch area takes in the 8dp padding, so each row
    // is 64dp tall and reacts to taps across that whole height.
    Row(
        modifier = Modifier
            .clickable { onClick() }
            .padding(8.dp)
            .height(48.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With a null contentDescription, screen readers skip the icon and announce only the row's
        // text.
        Image(
            painter = painterResource(id = drawable),
            contentDescription = null,
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .size(24.dp, 24.dp)
        )
        // The Row scope is passed in so the spacer is placed between the icon and the label.
        ComposeSpacing.spacer(this@Row)
        Text(text = stringResource(id = text), fontWeight = FontWeight.Medium)
    }
}
