/*
 * Shows hourly forecasts as a horizontally scrolling row of columns inside a card, each with time,
 * weather icon, temperature, precipitation and wind, plus small line graphs that join each hour's
 * temperature and precipitation to its neighbours. Callers fill the view's snapshot list; Content
 * recomposes on change and passes it to HourlyForecast. HourlyForecast computes the list's minimum
 * and maximum once and gives each column its neighbours' values. DrawPredictionLine turns those
 * values into heights on a 20dp canvas. While a finger is on the row, swiping of a pager the
 * context hosts is turned off, unless the row cannot scroll further in the drag direction, and is
 * turned back on at release.
 */
package app.localweather.compose

import android.content.Context
import android.view.MotionEvent
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.input.pointer.positionChangeIgnoreConsumed
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.weather.WeatherResources
import app.weather.WeatherUnits
import app.weather.feed.ComposeSpacing
import app.weather.feed.PagerHost
import com.jaldavia.app.model.Forecast
import java.text.SimpleDateFormat
import java.util.Locale
import nl.weerplaza.app.R
import ui.theme.AppColors
import ui.theme.Theme

/**
 * Compose-backed view that shows the hourly forecasts in a card.
 */
class HourlyForecastView(context: Context) : AbstractComposeView(context) {

    /**
     * Being a snapshot list, changes made from outside the composition trigger recomposition of
     * Content.
     */
    val forecasts: SnapshotStateList<Forecast> = mutableStateListOf()

    @Composable
    override fun Content() {
        // Required because HourlyForecast calls minBy and maxBy, which throw
        // NoSuchElementException on an empty list.
        if (forecasts.isNotEmpty()) {
            Theme {
                Card(
                    modifier = Modifier
                        .padding(
                            start = ComposeSpacing.cardPadding(),
                            end = ComposeSpacing.cardPadding(),
                            bottom = ComposeSpacing.cardPadding(),
                        ),
                    backgroundColor = MaterialTheme.colorScheme.surface,
                ) {
                    HourlyForecast(this@HourlyForecastView.forecasts)
                }
            }
        }
    }
}

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun HourlyForecast(
    forecasts: List<Forecast>,
    forceShowTime: Boolean = false,
    contentPadding: PaddingValues = PaddingValues(16.dp),
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // These bounds are shared by every column, so all graph segments use one vertical scale.
    val minTemp = forecasts.minBy { it.temperature.toFloat() }.temperature.toFloat()
    val maxTemp = forecasts.maxBy { it.temperature.toFloat() }.temperature.toFloat()
    val minPrecip = forecasts.minBy { it.precip }.precip
    val maxPrecip = forecasts.maxBy { it.precip }.precip
    // Read inside the gesture handler to learn whether the row can still scroll in the drag
    // direction.
    val state = rememberLazyListState()

    LazyRow(
        modifier = modifier
            .pointerInput(Unit) {
                // On each gesture, the pager is disabled on every pointer event, then set from
                // each pointer's horizontal delta. If several pointers move, the last one decides.
                awaitEachGesture {
                    awaitFirstDown()
                    do {
                        val event = awaitPointerEvent()
                        setPagerInputEnabled(context, false)
                        event.changes.forEach { pointerInput ->
                            val delta = pointerInput.positionChangeIgnoreConsumed()
                            setPagerInputEnabled(context,  when {
                                // No horizontal movement keeps the pager disabled.
                                delta.x == 0f -> false
                                // A leftward drag re-enables the pager only when the row is
                                // already at its end, so the swipe passes to the pager. A
                                // rightward drag does the same at the row's start.
                                delta.x < 0 -> !state.canScrollForward
                                else -> !state.canScrollBackward
                            })
                        }
                    } while (!event.changes.all { !it.pressed })
                    // Release hands swiping back to the pager.
                    setPagerInputEnabled(context, true)
                }
            }
            .pointerInteropFilter {
                // Disables the pager on the raw down event itself, because the loop above only
                // acts on events after the first down.
                if (it.action == MotionEvent.ACTION_DOWN) {
                    setPagerInputEnabled(context, false)
                }
                // Returning false leaves the event unclaimed, so the row's scrolling and the
                // gesture handler still receive it.
                false
            },
        state = state,
        contentPadding = contentPadding
    ) {
        // The index is used to find the neighbouring forecasts that each column's graph segments
        // connect to.
        forecasts.forEachIndexed { index, forecast ->
            item {
                // The first and last columns have no neighbour on one side and pass their own
                // value instead. This makes that half of their graph flat.
                HourForecast(
                    forecast = forecast,
                    isFirst = index == 0,
                    forceShowTime = forceShowTime,
                    minTemp = minTemp,
                    maxTemp = maxTemp,
                    minPrecip = minPrecip,
                    maxPrecip = maxPrecip,
                    prevTemp = forecasts.getOrNull(index - 1)?.temperature?.toFloat() ?: forecast.temperature.toFloat(),
                    prevPrecip = forecasts.getOrNull(index - 1)?.precip ?: forecast.precip,
                    nextTemp = forecasts.getOrNull(index + 1)?.temperature?.toFloat() ?: forecast.temperature.toFloat(),
                    nextPrecip = forecasts.getOrNull(index + 1)?.precip ?: forecast.precip
                )
            }
        }
    }
}

@Composable
private fun HourForecast(
    forecast: Forecast,
    isFirst: Boolean,
    forceShowTime: Boolean,
    minTemp: Float,
    maxTemp: Float,
    minPrecip: Float,
    maxPrecip: Float,
    prevTemp: Float,
    prevPrecip: Float,
    nextTemp: Float,
    nextPrecip: Float
) {
    // Remembered so the formatter is not rebuilt on each recomposition; Locale.US fixes the digits
    // and the 24-hour pattern.
    val dateFormatter = remember { SimpleDateFormat("HH:mm", Locale.US) }
    // Width grows with the user's font scale so the text still fits; for example, 46dp × 1.3 gives
    // 59.8dp.
    Column(
        modifier = Modifier.width(46.dp * LocalDensity.current.fontScale),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Text(
            modifier = Modifier,
            text = if (isFirst && forceShowTime.not()) stringResource(id = R.string.now) else dateFormatter.format(forecast.parseDate()),
            color = MaterialTheme.colorScheme.onTertiary,
            fontSize = 12.sp,
            fontWeight = FontWeight.W400
        )

        Spacer(Modifier.size(16.dp))

        WeatherTypeImage(forecast.code)

        Text(
            text = stringResource(
                id = R.string.degrees,
                WeatherResources.parseTemperature(forecast.temperature)
            ),
            modifier = Modifier,
            style = TextStyle(
                color = if (forecast.temperature.toFloat() < 0) MaterialTheme.colorScheme.primary else AppColors.red,
                fontSize = 18.sp,
                fontWeight = FontWeight(500),
                textAlign = TextAlign.Center,
            ),
        )

        Spacer(Modifier.size(6.dp))

        DrawPredictionLine(
            value = forecast.temperature.toFloat(),
            min = minTemp,
            max = maxTemp,
            next = nextTemp,
            prev = prevTemp,
            color = if (forecast.temperature.toFloat() < 0) MaterialTheme.colorScheme.primary else AppColors.red,
        )

        Spacer(Modifier.size(12.dp))

        Text(
            text =
            if (WeatherResources.precipitationType(forecast.iconMask).let {
                    // For SNOW or IJZEL the amount is formatted as snow height. Otherwise, amounts
                    // under 1.0 use the one-decimal rain format.
                    it == WeatherResources.PrecipitationType.SNOW || it == WeatherResources.PrecipitationType.IJZEL
                }) stringResource(
                id = R.string.snow_height_cm,
                forecast.precip
            ) else stringResource(
                id = if (forecast.precip < 1.0f) R.string.rain_mm_1_decimal else R.string.rain_mm,
                forecast.precip
            ),
            style = TextStyle(
                color = MaterialTheme.colorScheme.primary,
                fontSize = 11.sp,
                fontWeight = FontWeight(400),
                textAlign = TextAlign.Center,
                lineHeight = 16.sp,
            ),
            maxLines = 1,
            modifier = Modifier,
        )

        Spacer(Modifier.size(12.dp))

        // Scaled against the precipitation bounds, independently of the temperature graph.
        DrawPredictionLine(
            value = forecast.precip,
            min = minPrecip,
            max = maxPrecip,
            next = nextPrecip,
            prev = prevPrecip,
            color = MaterialTheme.colorScheme.primary,
        )

        Spacer(Modifier.size(12.dp))

        // Combines the direction label with the wind force, formatted in the currently selected
        // wind unit.
        Text(
            text = WeatherResources.getWindDirectionLabel(
                LocalContext.current,
                forecast.windDirection
            ) + " " + WeatherUnits.getWindForce(
                forecast,
                WeatherUnits.windUnit
            ),
            style = TextStyle(
                color = MaterialTheme.colorScheme.onTertiary,
                fontSize = 11.sp,
                fontWeight = FontWeight(400),
                textAlign = TextAlign.Center,
                lineHeight = 16.sp,
            ),
            modifier = Modifier,
        )
    }
}

/**
 * Draws two segments meeting at a centre dot. The left segment starts halfway between prev and
 * value, and the right ends halfway between value and next. Neighbouring columns therefore meet at
 * the same height on their shared edge, forming one continuous line.
 */
@Composable
private fun DrawPredictionLine(value: Float, min: Float, max: Float, next: Float, prev: Float, color: Color) {
    // When all values are equal, a range of 1 avoids division by zero; every percentage becomes 0,
    // giving a flat line at the bottom.
    val valueRange = if (max == min) 1f else max - min
    // For example, min 4, max 10, value 7 gives 50.
    val valuePercent = 100f * (value - min) / valueRange
    // Midpoint of prev and value; with prev 4 and value 7 this is (1.5 + 4 − 4) / 6 = 25.
    val prevPercent = 100f * ((value - prev) / 2f + prev - min) / valueRange
    // Midpoint of value and next; with next 10 this is (1.5 + 7 − 4) / 6 = 75.
    val nextPercent = 100f * ((next - value) / 2 + value - min) / valueRange
    // Read outside Canvas because MaterialTheme.colorScheme is only available in composable scope,
    // not in the draw lambda.
    val dotColor = MaterialTheme.colorScheme.onSurface
    Canvas(
        Modifier
            .fillMaxWidth()
            .height(20.dp)
    ) {
        // Canvas y grows downward, so y = height − height × percent / 100 puts 0% at the bottom;
        // with a 60px height, 50% maps to y 30.
        val canvasHeight = this.size.height
        val canvasWidth = this.size.width
        drawLine(
            color = color,
            start = Offset(0f, canvasHeight - canvasHeight * prevPercent / 100f),
            end = Offset(canvasWidth / 2, canvasHeight - canvasHeight * valuePercent / 100f),
            strokeWidth = 2.dp.toPx(),
            cap = StrokeCap.Round,
        )
        drawLine(
            color = color,
            start = Offset(canvasWidth / 2, canvasHeight - canvasHeight * valuePercent / 100f),
            end = Offset(canvasWidth, canvasHeight - canvasHeight * nextPercent / 100f),
            strokeWidth = 2.dp.toPx(),
            cap = StrokeCap.Round,
        )
        // Drawn after both lines so the dot sits on top of them.
        drawCircle(
            color = dotColor,
            center = Offset(
                canvasWidth / 2,
                canvasHeight - canvasHeight * (valuePercent / 100f)
            ),
            radius = 2.dp.toPx(),
        )
    }
}

// Enables or disables swiping of the hosting pager, if the context provides one.
private fun setPagerInputEnabled(context: Context, enabled: Boolean) {
    (context as? PagerHost)?.getPager()?.isUserInputEnabled = enabled
}
