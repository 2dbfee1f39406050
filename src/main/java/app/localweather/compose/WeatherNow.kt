/*
 * Renders the current-conditions block for one location inside a Compose column. WeatherNow builds
 * a header row, with the weather icon and a large temperature on one side and the details column
 * on the other. Below it come an optional warning button, then the splash and flash buttons, each
 * wired to its click callback. WeatherDetails fills the details column with label and value rows
 * for wind, pressure, humidity and dew point, using the units chosen in WeatherUnits. getFlashText
 * turns the lightning distance into the flash button's text. All values come from the passed
 * LocationData, and none of these composables keeps state of its own.
 */
package app.localweather.compose

import android.text.Html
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.weather.WeatherResources
import app.weather.WeatherUnits
import app.weather.feed.columnBottomSpacer
import app.weather.feed.columnSpacer
import app.weather.feed.columnTopSpacer
import app.weather.feed.rowSpacer
import app.weather.feed.rowWeightSpacer
import app.weather.feed.scaledFontSize
import com.jaldavia.app.location.JaldaViaLocation
import com.jaldavia.app.model.LocationData
import com.jaldavia.app.model.Warning
import com.jaldavia.app.model.WarningElement
import java.util.Locale
import kotlin.math.roundToInt
import nl.weerplaza.app.R

/**
 * Title: WeatherNow
 * Description: Current weather observations.
 *
 */
@Composable
fun ColumnScope.WeatherNow(
   locationData: LocationData,
   warning: WarningElement?,
   textDetailModifier: Modifier,
   splashClicked: (JaldaViaLocation) -> Unit,
   flashClicked: (JaldaViaLocation) -> Unit,
   warningClicked: (String) -> Unit) {

   Row(modifier= Modifier, verticalAlignment = Alignment.CenterVertically) {
      // Weight 1f gives the icon and temperature one share of the outer row's width, set against
      // the details column's share.
      Row(Modifier.fillMaxWidth().weight(1f),
              verticalAlignment = Alignment.CenterVertically
      ) {

         WeatherTypeImage(locationData.obs.code, Modifier.size(56.dp))
         rowWeightSpacer()

         val temperature =
                 WeatherResources.parseTemperature(locationData.obs.temperature)
         val temperatureText = stringResource(R.string.degrees, temperature)

         Text(
            temperatureText,
            maxLines = 1,
            style = TextStyle(
               color = MaterialTheme.colorScheme.primary,
               fontSize = scaledFontSize(40.sp),
               fontWeight = FontWeight(400),
               lineHeight = 40.sp
                              )
             )
      }

      // The details column's weight equals the user's font scale, so larger text widens it. At a
      // scale of 1.3 it gets 1.3 of 2.3 parts, about 57% of the row.
      Column(textDetailModifier
                    .fillMaxWidth()
                    .weight(LocalDensity.current.fontScale),
              verticalArrangement = Arrangement.Top,
              horizontalAlignment = Alignment.Start
              ) {


         WeatherDetails(locationData = locationData)
      }
   }

   columnTopSpacer()

   // Display warning.
   if (warning != null) {
      // The warning button always gets true where the other buttons pass their active flag. Its
      // click hands over the geoId string rather than a JaldaViaLocation.
      SplashFlashButton(R.drawable.ic_weather_warning,
         warning.title, true, warning.color) {
         warningClicked(locationData.geo.geoId)
      }
      // The spacer sits inside the null check, so no gap is left when there is no warning.
      columnSpacer()
   }


   // Display splash button.
   val splashText = Html.fromHtml(locationData.splash.text).toString()
   // The splash text arrives as HTML and is reduced to plain text by Html.fromHtml(...).toString()
   // before display. The button's active state and color come from the splash data.
   SplashFlashButton(R.drawable.ic_umbrella,
            splashText, locationData.splash.splashActive, locationData.splash.color) {
      splashClicked(JaldaViaLocation(locationData.geo))
   }

   // Display flash button.
   columnSpacer()
   SplashFlashButton(R.drawable.ic_lightning,
      getFlashText(locationData.flash), locationData.flash.active, locationData.flash.color) {
      // Each click builds a new JaldaViaLocation from the same geo record used for the splash
      // button.
      flashClicked(JaldaViaLocation(locationData.geo))
   }
   columnBottomSpacer()
}

/**
 * Title: WeatherDetails
 * Description: Composable for displaying weather information.
 *
 * @param locationData Data for a location.
 */
@Composable
private fun WeatherDetails(locationData: LocationData) {

   //
   // Display the weather details (wind, pressure, humidity, dew point).
   //
   // Wind.
   Row (
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.Top
   ) {
      // Local current for wind direction labels.
      val currentContext = LocalContext.current

      // Building the direction label needs a Context, which is why LocalContext is read inside the
      // row.
      val windAzimuth = WeatherResources.getWindDirectionLabel(currentContext,
         locationData.obs.windDirection)
      val windForce = WeatherUnits.getWindForce(locationData.obs, WeatherUnits.windUnit)
      // The unit label is uppercased with Locale.ROOT, so the result does not change with the
      // device language.
      val windSpeedUnit = stringResource(id = WeatherUnits.windUnit.textResId)
            .uppercase(Locale.ROOT)
      val windLabel = stringResource(R.string.pref_unit_wind)
      // Joins direction, force and unit with single spaces, in that order.
      val windText = "$windAzimuth $windForce $windSpeedUnit"

      Text(
         windLabel,
         color = MaterialTheme.colorScheme.onSurface,
         style = MaterialTheme.typography.bodyMedium
      )
      rowSpacer()
      // The value is held to one line and cut with an ellipsis, so a long direction label cannot
      // push the row taller.
      Text(
         windText,
         color = MaterialTheme.colorScheme.onSurface,
         overflow = TextOverflow.Ellipsis,
         maxLines = 1,
         style = MaterialTheme.typography.labelLarge
      )
   }

   // Pressure.
   Row(
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.Top
   ) {
      Text(
         text = stringResource(R.string.airpressure_text),
         color = MaterialTheme.colorScheme.onSurface,
         style = MaterialTheme.typography.bodyMedium
      )

      rowSpacer()
      // Pressure is rounded to a whole number before formatting: 1013.6 shows as 1014, and with
      // roundToInt 1013.5 rounds up to 1014.
      Text(
         stringResource(
            R.string.airpressure,
            locationData.obs.airPressure.roundToInt()
         ),
         color = MaterialTheme.colorScheme.onSurface,
         overflow = TextOverflow.Ellipsis, maxLines = 1,
         style = MaterialTheme.typography.labelLarge
      )
   }

   // Humidity.
   Row(
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.Top
   ) {
      Text(
         stringResource(R.string.humidity),
         color = MaterialTheme.colorScheme.onSurface,
         style = MaterialTheme.typography.bodyMedium
      )

      rowSpacer()
      // Humidity goes into the format string unchanged. Unlike the wind and pressure values, this
      // text has no line limit.
      Text(
         stringResource(
            R.string.humidity_format,
            locationData.obs.humidity
         ),
         color = MaterialTheme.colorScheme.onSurface,
         style = MaterialTheme.typography.labelLarge
      )
   }

   // Dew point.
   // Compute the dew point and unit.
   Row(
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.Top
   ) {
      val unit: String =
         stringResource(WeatherUnits.temperatureUnit.textResId)
            .uppercase(Locale.ROOT)
      // The value is computed from the observed temperature and humidity as floats, and is
      // converted to the display unit only afterwards.
      val dewPoint: Double =
         WeatherResources
            .apparentTemperature(
               locationData.obs.temperature.toFloat(),
               locationData.obs.humidity.toFloat()
            )
      // The value is converted to the chosen temperature unit and rounded to an integer before it
      // is placed in the degrees string.
      val dewPointCurrent = stringResource(
         R.string.degrees,
         WeatherUnits.temperatureUnit.convert(dewPoint).roundToInt())

      Text(
         stringResource(R.string.dewpoint),
         color = MaterialTheme.colorScheme.onSurface,
         style = MaterialTheme.typography.bodyMedium
      )
      rowSpacer()
      // The uppercased unit label is appended straight after the formatted degrees string, with no
      // space.
      Text(
         dewPointCurrent + unit,
         color = MaterialTheme.colorScheme.onSurface,
         style = MaterialTheme.typography.labelLarge
      )
   }

}

/**
 * This is composable only because stringResource must run during composition. A null distance
 * leaves "--", a negative distance gives the no-data text, and zero or more is converted from
 * kilometres to the chosen unit.
 */
@Composable
private fun getFlashText(warning: Warning): String {

   var result = "--"
   val distance = warning.distance?.toDouble()
   if (distance != null && distance >= 0) {
      // The converted distance is rounded for display and paired with the distance unit's label.
      // For example, 12 km in a unit of kilometres passes 12 and the km label to the format
      // string.
      result = stringResource(R.string.flash_distance_home,
              WeatherUnits.formatRounded(WeatherUnits.distanceUnit.kmToUnit(distance).toFloat()),
              stringResource(WeatherUnits.distanceUnit.kmUnitResId))
   } else if (distance != null) result = stringResource(R.string.no_data_available)

   return result
}
