/*
 * Renders a card that lists four apps. Each row shows an icon, a title, a short message and a
 * download label. Tapping a row passes that row's store link to a callback supplied by the caller.
 * GaldeRelPage sets the card styling and the fixed order of the entries. AppEntry lays out one row
 * and does no navigation itself, so what a tap does depends entirely on openPlayStore.
 */
package galderel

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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.weerplaza.app.R
import spacing.IconTextSpacer
import spacing.TextButtonSpacer
import spacing.TitleMessageSpacer

/**
 * The clickable modifier is on the whole Row, so the download label is not a separate button. A
 * tap on the icon, the text or the label calls openPlayStore with the same link. Because the icon
 * has a null contentDescription, accessibility services skip it and rely on the title text.
 */
@Composable
private fun AppEntry(
    @DrawableRes icon: Int,
    @StringRes title: Int,
    @StringRes message: Int,
    link: String,
    openPlayStore: (String) -> Unit,
) {
    Row(
        modifier = Modifier
            .clickable {
                openPlayStore(link)
            }
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Image(
            modifier = Modifier.size(56.dp),
            painter = painterResource(icon),
            contentDescription = null
        )

        IconTextSpacer()

        // weight(1f) gives this column all the width left after the icon, the spacers and the
        // download label. Long messages therefore wrap inside the column instead of pushing the
        // label out of the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.SpaceEvenly,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(title),
                fontWeight = FontWeight.Medium,
            )

            TitleMessageSpacer()

            Text(
                text = stringResource(message),
                fontSize = 14.sp,
                color = Color(0xFF797D80)
            )
        }

        TextButtonSpacer()

        // The padding comes after the background in the modifier chain, so the 8dp sits inside the
        // rounded grey shape. This makes the label look like a pill. Swapping the two calls would
        // shrink the grey shape tightly around the text.
        Text(
            text = stringResource(R.string.download),
            color = MaterialTheme.colorScheme.primary,
            modifier = Modifier
                .background(
                    shape = RoundedCornerShape(16.dp),
                    color = Color(0xFFEEEEF0)
                )
                .padding(8.dp),
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

@Composable
fun GaldeRelPage(openPlayStore: (String) -> Unit) {
    Box(contentAlignment = Alignment.TopStart) {
        // Modifier order matters here. The first 16dp padding leaves a margin outside the card.
        // Shadow and background then draw the rounded surface, and the final 8dp padding insets
        // the rows within it. Putting the shadow before the outer padding would draw it at the
        // edge of the screen instead of around the card.
        Column(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth()
                .shadow(elevation = 8.dp, shape = RoundedCornerShape(8.dp))
                .background(
                    MaterialTheme.colorScheme.surface,
                    shape = RoundedCornerShape(8.dp)
                )
                .padding(8.dp)
        ) {
            AppEntry(
                icon = R.drawable.app_weeronline,
                title = R.string.app_weeronline_name,
                message = R.string.app_weeronline_message,
                link = "https://play.google.com/store/apps/details?id=com.xs2theworld.weeronline",
                openPlayStore = openPlayStore
            )
            // The 76dp start inset is larger than the 64dp taken by a row's 8dp padding plus its
            // 56dp icon. As a result, the divider never runs beneath an icon and begins within the
            // gap before the text. The dividers below repeat the same inset so all rows line up.
            Divider(modifier = Modifier.padding(start = 76.dp))
            AppEntry(
                icon = R.drawable.app_buienalarm,
                title = R.string.app_buienalarm_name,
                message = R.string.app_buienalarm_message,
                link = "https://play.google.com/store/apps/details?id=org.yoki.android.buienalarm",
                openPlayStore = openPlayStore
            )
            Divider(modifier = Modifier.padding(start = 76.dp))
            // Entries appear in the order they are written. Adding or removing one needs a
            // matching Divider, so that dividers only ever sit between two rows and never after
            // the last.
            AppEntry(
                icon = R.drawable.app_onweeralarm,
                title = R.string.app_onweeralarm_name,
                message = R.string.app_onweeralarm_message,
                link = "https://play.google.com/store/apps/details?id=com.jaldavia.flash",
                openPlayStore = openPlayStore
            )
            Divider(modifier = Modifier.padding(start = 76.dp))
            AppEntry(
                icon = R.drawable.moop,
                title = R.string.app_moopmoop_name,
                message = R.string.app_moopmoop_message,
                link = "https://play.google.com/store/apps/details?id=nl.infoplazamobility.moopmoop",
                openPlayStore = openPlayStore
            )
        }
    }
}
