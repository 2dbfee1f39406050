/*
 * Renders a winter-sports block directly into the caller's column. A row shows a mountain image
 * and three two-entry columns: labels, snow depths converted to the selected distance unit, and
 * weather icons with temperatures. Two buttons follow, one for snow information and one for resort
 * status, and both call the same onButtonClick. The three columns share textDetailModifier and
 * evenly spaced layout, so each column's first and second entries sit side by side as rows.
 */
package app.localweather.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.weather.WeatherResources
import app.weather.WeatherUnits
import app.weather.feed.ComposeSpacing
import ui.theme.AppColors
import com.jaldavia.app.model.Forecast
import com.jaldavia.app.model.Snow
import kotlin.math.round
import nl.weerplaza.app.R

/**
 * Shows the weather icon for code next to the temperature. The temperature is turned into a string
 * and passed through WeatherResources.parseTemperature before the degrees resource formats it.
 */
@Composable
private fun AltitudeForecast(code: String, temperature: Float) {
  Row(
      verticalAlignment = Alignment.CenterVertically,
      horizontalArrangement = Arrangement.Start) {
        WeatherTypeImage(code, Modifier.size(24.dp))
        ComposeSpacing.RowSpacing()
        Text(
            text =
                stringResource(
                    id = R.string.degrees,
                    WeatherResources.parseTemperature(temperature.toString())),
            color =
                colorResource(
                    id = if (temperature < 0) R.color.theme_color else R.color.weather_red),
            style = MaterialTheme.typography.titleMedium,
            textAlign = TextAlign.Center,
            maxLines = 1)
      }
}

/**
 * Shows a dark-gray tinted snow icon beside text that the caller has already formatted with its
 * value and unit.
 */
@Composable
private fun SnowHeight(text: String) {
  Row(
      verticalAlignment = Alignment.CenterVertically,
      horizontalArrangement = Arrangement.Start) {
        Image(
            modifier = Modifier.size(24.dp),
            painter = painterResource(id = R.drawable.ic_snowradar_white),
            contentDescription = null,
            colorFilter = ColorFilter.tint(color = AppColors.darkGray))
        ComposeSpacing.RowSpacing()
        Text(
            text = text,
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 15.sp,
            maxLines = 1,
            style = MaterialTheme.typography.bodyLarge)
      }
}

/**
 * Declared on ColumnScope so the row, the spacers and the buttons are emitted straight into the
 * caller's column.
 */
@Composable
fun ColumnScope.WinterSports(
    forecast: Forecast,
    snow: Snow,
    textDetailModifier: Modifier,
    onButtonClick: () -> Unit,
) {
  Row(
      modifier = Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.SpaceEvenly,
      verticalAlignment = Alignment.CenterVertically,
  ) {
    Image(
        modifier = Modifier.size(60.dp),
        painter = painterResource(id = R.drawable.mountains),
        contentDescription = null,
    )
    Column(
        modifier = textDetailModifier,
        verticalArrangement = Arrangement.SpaceEvenly,
        horizontalAlignment = Alignment.Start,
    ) {
      Text(stringResource(id = R.string.altitude_top), color = AppColors.gray)
      Text(stringResource(id = R.string.altitude_dal), color = AppColors.gray)
    }
    Column(
        modifier = textDetailModifier,
        verticalArrangement = Arrangement.SpaceEvenly,
        horizontalAlignment = Alignment.Start,
    ) {
      // Both depths below are converted from centimetres with cmToUnit and then rounded with
      // kotlin.math.round, which rounds ties to even, so 12.5 shows 12 and 13.5 shows 14.
      val unitString = stringResource(id = WeatherUnits.distanceUnit.cmUnitResId)
      val snowdepthTopString =
          "${round(WeatherUnits.distanceUnit.cmToUnit(snow.snowInfo.snowDepthTop.toDouble())).toInt()} $unitString"
      val snowdepthBaseString =
          "${round(WeatherUnits.distanceUnit.cmToUnit(snow.snowInfo.snowDepthBase.toDouble())).toInt()} $unitString"
      SnowHeight(text = snowdepthTopString)
      SnowHeight(text = snowdepthBaseString)
    }
    Column(
        modifier = textDetailModifier,
        verticalArrangement = Arrangement.SpaceEvenly,
        horizontalAlignment = Alignment.Start) {
          // The first entry uses the snow info's code and temperature, and the second uses the
          // forecast's, whose temperature must be converted to Float first.
          AltitudeForecast(snow.snowInfo.code, snow.snowInfo.temperature)
          AltitudeForecast(forecast.code, forecast.temperature.toFloat())
        }
  }

  // The top, middle and bottom spacers frame the two buttons in that order.
  ComposeSpacing.ColumnSpacingTop()
  SplashFlashButton(
      iconRes = R.drawable.snow_white_small,
      buttonText = snow.snowInfo.snowInformation,
      hasWarning = true,
      warningColor = "blue",
      callback = onButtonClick)
  ComposeSpacing.ColumnSpacingMiddle()
  // resortOpen picks both the text and the warning colour, so open gives resort_open with "green"
  // and closed gives resort_closed with "red".
  SplashFlashButton(
      iconRes = R.drawable.ic_skiing,
      buttonText =
          stringResource(
              id = if (snow.snowInfo.resortOpen) R.string.resort_open else R.string.resort_closed),
      hasWarning = true,
      warningColor = if (snow.snowInfo.resortOpen) "green" else "red",
      callback = onButtonClick,
  )
  ComposeSpacing.ColumnSpacingBottom()
}
