/*
 * Draws a full-width row of equally wide, rounded, colored tiles, one per forecast, for a single
 * day part. DayForecast finds that day part's color and label arrays among the resources by name
 * and gives each tile the entry at its own position. Each tile stacks a label, a weather image and
 * a temperature, followed by precipitation, sunshine and wind rows in white.
 */
package app.localweather.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.capitalize
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.weather.WeatherResources
import app.weather.feed.ComposeSpacing
import com.jaldavia.app.model.Forecast
import nl.weerplaza.app.R

/**
 * Expects a non-empty list whose entries share one day part, since only list[0] picks the arrays
 * and list[0] throws on an empty list. Both arrays must hold at least as many entries as the list,
 * because forecast i reads colors[i] and texts[i]; three forecasts need arrays of three or more
 * items.
 */
@Composable
fun DayForecast(list: List<Forecast>) {
    val context = LocalContext.current
    val dayPart = list[0].dayPart
    // Arrays are looked up by the day part's name; previews use a fixed one
    val colorResourceId = if (LocalInspectionMode.current) {
        R.array.middag_color
    } else {
        // remember keyed on dayPart repeats the name lookup only when the day part changes.
        // getIdentifier returns 0 when no array with that name exists, and getIntArray then throws
        // Resources.NotFoundException.
        remember(dayPart) {
            context.resources.getIdentifier(
                "${dayPart}_color",
                "array",
                context.packageName
            )
        }
    }
    val colors = LocalContext.current.resources.getIntArray(colorResourceId)
    val textArrayId = if (LocalInspectionMode.current) {
        R.array.middag
    } else {
        remember(dayPart) {
            // The label array uses the day part's own name, with no suffix.
            context.resources.getIdentifier(dayPart, "array", context.packageName)
        }
    }
    val texts = context.resources.getStringArray(textArrayId)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = ComposeSpacing.contentPadding(),
                end = ComposeSpacing.contentPadding(),
                bottom = ComposeSpacing.contentPadding(),
            ),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // weight(1f) on every tile splits the row width evenly. The background comes before the
        // tile's padding, so the color also fills the padded area.
        list.forEachIndexed { index, forecast ->
            SingleDayForecast(
                forecast,
                texts[index],
                modifier = Modifier
                    .weight(1f)
                    .background(
                        color = Color(color = colors[index]),
                        shape = RoundedCornerShape(4.dp)
                    )
            )
        }
    }
}

@Composable
private fun SingleDayForecast(forecast: Forecast, text: String, modifier: Modifier) {
    // The caller's modifier is applied first, so its weight and background enclose the 12 dp
    // vertical padding added here.
    Column(
        modifier = modifier
            .padding(vertical = 12.dp)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        WeatherInformation(forecast, text)
        // White matches the label and temperature text that sit on the colored tile.
        Precipitation(forecast = forecast, color = Color.White)
        SunshineChance(forecast = forecast, color = Color.White)
        WindDirection(forecast = forecast, color = Color.White)
    }
}

@Composable
private fun WeatherInformation(forecast: Forecast, text: String) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Setting both minLines and maxLines to 2 gives every label the same height. Images and
        // temperatures then line up across tiles even when one label wraps and another does not.
        Text(
            text = text.capitalize(Locale.current),
            textAlign = TextAlign.Center,
            maxLines = 2,
            minLines = 2,
            style = TextStyle(
                fontSize = 12.sp,
                fontWeight = FontWeight(400),
                color = Color.White,
            )
        )
        WeatherTypeImage(
            forecastCode = forecast.code,
        )
    }
    // Sits outside the inner Column, so it is a direct child of the tile's Column and gets that
    // Column's 12 dp gap below the image.
    Text(
        text = stringResource(
            id = R.string.degrees,
            WeatherResources.parseTemperature(forecast.temperature)
        ),
        style = TextStyle(
            fontSize = 24.sp,
            fontWeight = FontWeight(500),
            color = Color.White,
        )
    )
}
