/*
 * Renders one day's forecast as a card in a vertical list of cards, with a date header, a row of
 * weather values and an optional hourly section that expands below it. ForecastComposable is the
 * entry point. It reads the weekday from the forecast date to choose the background colour and
 * whether a divider is drawn, and uses isFirst and isLast to choose corner shape and outer
 * padding. When more than 20 hourly entries are supplied, tapping the card flips a remembered
 * expand flag. That flag animates the AdditionalDataArrow and shows AdditionalHourlyData. Whether
 * the user has premium predictions or is ad-free decides both the arrow icon and what the expanded
 * section shows.
 */
package app.localweather.compose

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.ripple
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.weather.LocaleDates
import app.weather.WeatherResources
import app.weather.feed.cardPadding
import app.weather.feed.columnSpacerLarge
import app.weather.feed.columnSpacerSmall
import app.weather.feed.responsiveTextSize
import app.weather.feed.rowSpacer
import app.weather.feed.rowWeightSpacer
import com.jaldavia.app.model.Forecast
import nl.weerplaza.app.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import ui.theme.AppColors

/**
 * Draws the header indicator and emits nothing when visible is false. With showUpArrow it draws
 * the up arrow at 24dp, rotated by the animated angle. Otherwise it draws a fixed, unrotated lock
 * drawable at 20dp with 4dp of end padding, so the two icons occupy similar space.
 */
@Composable
private fun AdditionalDataArrow(
    visible: Boolean,
    expanded: Boolean,
    showUpArrow: Boolean
) {
    if (!visible) return
    // Expanded gives 0°, so the arrow points up; collapsed gives -180°, so it points down. Each
    // flip of expanded animates between the two angles with a default tween.
    val rotationAngle by animateFloatAsState(
        targetValue = if (expanded) 0f else -180f,
        animationSpec = tween(),
        label = "rotation"
    )

    Box(
        modifier = Modifier.offset(x = 6.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Icon(
            imageVector = if (showUpArrow) {
                Icons.Filled.KeyboardArrowUp
            } else ImageVector.vectorResource(R.drawable.ic_lock),
            contentDescription = null,

            modifier = Modifier
                .rotate(if (showUpArrow) rotationAngle else 0f)
                .size(if (showUpArrow) 24.dp else 20.dp)
                .padding(end = if (showUpArrow) 0.dp else 4.dp),
            tint = MaterialTheme.colorScheme.onTertiary
        )
    }
}

/**
 * Picks the expanded content from one flag. When premium is true it shows HourlyForecast with
 * times forced on and 8dp padding, and onClick is never wired. Otherwise it shows a panel listing
 * premium features, and tapping the panel calls onClick.
 */
@Composable
private fun AdditionalHourlyData(
    list: List<Forecast>,
    premium: Boolean,
    onClick: () -> Unit
) {
    Box(
        modifier = Modifier,
        contentAlignment = Alignment.Center
    ) {
        if (premium) {
            HourlyForecast(
                list, forceShowTime = true,
                PaddingValues(8.dp)
            )
        } else {
            // The clickable sits before the padding in the chain, so taps anywhere on the
            // full-width coloured row, padding included, trigger onClick.
            Row(
                modifier = Modifier
                    .background(MaterialTheme.colorScheme.primary)
                    .fillMaxWidth()
                    .clickable {
                        onClick()
                    }
                    .padding(start = 24.dp, top = 16.dp, end = 8.dp, bottom = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = stringResource(R.string.app_name) + " Premium",
                        color = MaterialTheme.colorScheme.onPrimary,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Medium
                    )
                    columnSpacerSmall()
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        Icon(
                            Icons.Filled.CheckCircle,
                            contentDescription = null,
                            tint = AppColors.brightGreen
                        )
                        rowSpacer()
                        Text(
                            text = stringResource(R.string.premium_predictions),
                            color = MaterialTheme.colorScheme.onPrimary,
                            fontSize = 14.sp
                        )
                    }
                    columnSpacerLarge()
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        Icon(
                            Icons.Filled.CheckCircle,
                            contentDescription = null,
                            tint = AppColors.brightGreen
                        )
                        rowSpacer()
                        Text(
                            text = stringResource(R.string.premium_no_ads),
                            color = MaterialTheme.colorScheme.onPrimary,
                            fontSize = 14.sp
                        )
                    }
                }

                // Sits between the feature column and the chevron, placing the chevron after the
                // text.
                rowWeightSpacer()

                Icon(
                    Icons.Filled.KeyboardArrowRight,
                    contentDescription = null,
                    modifier = Modifier.size(32.dp),
                    tint = MaterialTheme.colorScheme.onPrimary
                )
            }
        }
    }
}

/**
 * One day's card. Expanding is handled internally through expandState; onToggle is only passed
 * down to the non-premium panel. hourly defaults to empty, which keeps the card non-expandable.
 */
@Composable
fun ForecastComposable(
    forecast: Forecast,
    hourly: List<Forecast> = listOf(),
    hasPremiumPredictions: Boolean,
    isFirst: Boolean,
    isLast: Boolean,
    expandedByDefault: Boolean = false,
    hasAdFree: Boolean = false,
    onToggle: () -> Unit
) {

    // remember keeps one formatter across recompositions. The pattern gives full weekday name,
    // two-digit day and full month name. The locale is fixed when the formatter is first created.
    val df = remember { SimpleDateFormat("EEEE dd MMMM", Locale.getDefault()) }
    // The Calendar is rebuilt on every recomposition from forecast.parseDate(), and it is only
    // used to read the day of the week.
    val calendar = Calendar.getInstance().apply { time = forecast.parseDate() }
    val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
    // No divider under Saturday, so the two weekend-coloured days run together, and none under the
    // last card. For example: Friday, not last, gives true; Saturday gives false; Sunday as the
    // last card gives false.
    val showDivider = !(dayOfWeek == Calendar.SATURDAY || isLast)

    // Weekend days use the theme background colour on the inner column, while the card itself
    // stays surface-coloured.
    val isWeekend = dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY

    val backgroundColor = if (isWeekend) {
        MaterialTheme.colorScheme.background
    } else {
        MaterialTheme.colorScheme.surface
    }

    // Determine shape based on position
    val shape = when {
        isFirst -> RoundedCornerShape(topStart = 3.dp, topEnd = 3.dp, bottomStart = 0.dp, bottomEnd = 0.dp)
        isLast -> RoundedCornerShape(topStart = 0.dp, topEnd = 0.dp, bottomStart = 3.dp, bottomEnd = 3.dp)
        else -> RectangleShape
    }

    // Only the last card gets bottom padding, so consecutive cards touch and read as one block.
    Card(
        modifier = Modifier
            .padding(
                start = cardPadding,
                top = 0.dp, end = cardPadding,
                bottom = if (isLast) cardPadding else 0.dp
            ),
        shape = shape,
        backgroundColor = MaterialTheme.colorScheme.surface
    ) {
        // The remember has no key, so the flag starts from expandedByDefault and later changes to
        // that parameter do not reset it.
        var expandState by remember { mutableStateOf(expandedByDefault) }

        // The card becomes expandable only with 21 or more hourly entries. With 20 or fewer there
        // is no click handler, no arrow and no hourly section.
        val hasAdditionalData: Boolean = hourly.count() > 20

        // The card stays an empty Modifier when there is nothing to expand, so the column is then
        // not clickable and shows no ripple.
        var clickModifier: Modifier = Modifier
        if (hasAdditionalData) {
            val interactionSource = remember { MutableInteractionSource() }
            val indication = ripple(bounded = true)
            // Tapping only flips the local expandState; it never calls onToggle.
            clickModifier = Modifier.clickable(
                interactionSource = interactionSource,
                indication = indication,
                onClick = {
                    expandState = !expandState

                }
            )
        }

        // The outer padding stays card-coloured, with an extra 8dp at the top of a weekend first
        // card and at the bottom of a weekend last card. The background is applied after that
        // padding, and the inner 6dp horizontal padding inside it. The clickable comes last, so
        // the bounded ripple fills only the coloured area.
        Column(
            modifier = Modifier
                .padding(
                    start = 6.dp,
                    top = if (isWeekend && isFirst) 8.dp else 0.dp,
                    end = 6.dp,
                    bottom = if (isWeekend && isLast) 8.dp else 0.dp,
                )
                .then(
                    Modifier
                        .background(backgroundColor)
                        .padding(
                            horizontal = 6.dp
                        )
                )
                .fillMaxWidth()
                .then(clickModifier),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            columnSpacerLarge()

            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
                // The date is formatted and then handed to LocaleDates.localize with the same
                // default locale before display.
                val date = df.format(forecast.parseDate())
                val localizedDate = LocaleDates.localize(date, Locale.getDefault())
                Text(
                    text = localizedDate,
                    style = TextStyle(
                        color = MaterialTheme.colorScheme.onTertiary,
                        fontSize = 12.sp,
                        fontWeight = FontWeight(500),
                        lineHeight = 16.sp,

                        )
                )
                rowWeightSpacer()
                // The arrow appears only when the card is expandable. showUpArrow uses the same
                // premium-or-ad-free test as the expanded content, so a lock is shown exactly when
                // the panel would appear.
                AdditionalDataArrow(
                    hasAdditionalData,
                    expandState,
                    showUpArrow = hasPremiumPredictions || hasAdFree
                )
            }
            columnSpacerLarge()
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                WeatherTypeImage(
                    forecastCode = forecast.code,
                    modifier = Modifier.size(50.dp)
                )

                // The image is fixed at 50dp and the remaining width is split 1.6 : 1 : 1 : 1. Of
                // 4.6 shares, temperatures get about 35% and each of the other three about 22%.
                val itemModifier = Modifier.weight(1.6f)
                Temperatures(itemModifier, forecast)

                Precipitation(
                    forecast,
                    color = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.weight(1F)
                )

                SunshineChance(
                    forecast, AppColors.orange, Modifier.weight(1F)
                )

                WindDirection(forecast, MaterialTheme.colorScheme.onSurface, Modifier.weight(1F))
            }
            columnSpacerLarge()

            // The section is composed only for expandable cards. AnimatedVisibility then animates
            // it in and out as expandState changes.
            if (hasAdditionalData) {

                AnimatedVisibility(visible = expandState) {
                    AdditionalHourlyData(
                        hourly,
                        hasPremiumPredictions || hasAdFree,
                        onToggle
                    )
                }
            }

            // This is a 1dp full-width line drawn as the column's final child, inside the weekend
            // background when one applies.
            if (showDivider) {
                // Divider line at bottom
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            MaterialTheme.colorScheme.outlineVariant,
                            shape = RoundedCornerShape(1.dp)
                        )
                        .height(1.dp)
                )
            }
        }
    }
}

/**
 * Shows the minimum temperature in the primary colour and the maximum in red. Both are passed
 * through WeatherResources.parseTemperature and the degrees string, and a 1dp by 24dp bar
 * separates them. The items are spaced 8dp apart and centred within the weighted width. maxLines =
 * 1 keeps each value on one line when responsiveTextSize scales the font.
 */
@Composable
private fun Temperatures(modifier: Modifier, forecast: Forecast) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically
    ) {

        Text(
            text = stringResource(
                R.string.degrees,
                WeatherResources.parseTemperature(forecast.minTemp)
            ),
            style = TextStyle(
                color = MaterialTheme.colorScheme.primary,
                fontSize = responsiveTextSize(20.sp),
                fontWeight = FontWeight(500),
                textAlign = TextAlign.Center,
                lineHeight = 24.sp
            ),
            maxLines = 1
        )

        // Vertical Divider
        Box(
            modifier = Modifier
                .width(1.dp)
                .height(24.dp)
                .background(MaterialTheme.colorScheme.outlineVariant)
        )

        Text(
            text = stringResource(
                R.string.degrees,
                WeatherResources.parseTemperature(forecast.maxTemp)
            ),
            style = TextStyle(
                color = AppColors.red,
                fontSize = responsiveTextSize(20.sp),
                fontWeight = FontWeight(500),
                textAlign = TextAlign.Center,
                lineHeight = 24.sp
            ),
            maxLines = 1
        )
    }
}
