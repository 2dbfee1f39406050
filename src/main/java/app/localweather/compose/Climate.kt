/*
 * Draws one full-width button, inset 12dp on the sides and bottom, that shows a localized title
 * built from the place name and a trailing arrow. Tapping it hands the given geo back to the
 * caller's callback. The button is a Material 2 Button, so the Material 3 primary color is passed
 * in through ButtonDefaults.buttonColors, and onPrimary tints the text and icon.
 */
package app.localweather.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.weather.feed.Spacer
import com.jaldavia.app.model.Geo
import nl.weerplaza.app.R

@Composable
fun Climate(
    geo: Geo,
    climateClicked: (geo: Geo) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 12.dp, end = 12.dp, bottom = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The lambda captures geo from this composition, so a click reports the place that is
        // currently shown.
        Button(
            onClick = { climateClicked(geo) },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(
                backgroundColor = MaterialTheme.colorScheme.primary,
            ),
        ) {
            // weight(1f, fill = false) lets the title take only the width it needs, but caps it at
            // the space left after the arrow, so a long place name is cut to one line with an
            // ellipsis instead of pushing the arrow out.
            Text(
                modifier = Modifier.weight(1f, fill = false),
                text = stringResource(id = R.string.local_climate_title, geo.name),
                color = MaterialTheme.colorScheme.onPrimary,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            Spacer()
            // contentDescription is null, so accessibility services treat the arrow as decorative
            // and read only the title.
            Icon(
                modifier = Modifier
                    .padding(top = 1.dp),
                imageVector = Icons.Filled.KeyboardArrowRight,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onPrimary,
            )
        }
    }
}
