/*
 * Small Compose building blocks for a weather display: a canvas-drawn wind ring with a centred
 * label, and columns that show precipitation, sunshine chance, wind direction and a weather icon,
 * plus a button with a warning-coloured icon. WindDirection computes text and rotation through
 * WeatherUnits and hands them to DrawWindDirection, which draws in two stacked canvases.
 * SplashFlashButton colours its icon background through the private getWarningColor. Drawable and
 * string choices come from WeatherResources and R, driven by fields read straight from Forecast.
 */
package app.localweather.compose

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.weather.WeatherResources
import app.weather.WeatherUnits
import com.jaldavia.app.model.Forecast
import nl.weerplaza.app.R
import ui.components.ChevronSpacer
import ui.HorizontalSpacer
import ui.theme.AppColors

/**
 * Draws the ring-and-arrow shape rotated by rotation degrees, with the text centred and upright on
 * top of it.
 */
@Composable
fun DrawWindDirection(
    text: String,
    rotation: Float,
    color: Color,
    fontSize: TextUnit = 11.sp,
    modifier: Modifier
) {
    val measurer = rememberTextMeasurer()
    // The text is measured with the same fontSize it is later drawn with, so its measured size is
    // what the centring in the second canvas relies on.
    val measuredText = measurer.measure(
        text = text,
        style = TextStyle.Default.copy(fontSize = fontSize)
    )
    //Takes a size with given radius away from the canvas. Ignore density since it is given in px
    Box(modifier, contentAlignment = Alignment.TopStart) {
        // This canvas holds the rotated shape; rotate pivots on the canvas centre by default, so
        // the arrow turns in place.
        Canvas(modifier = Modifier
            .matchParentSize()
            .aspectRatio(1f)) {
            rotate(rotation) {
                // For a 100px wide canvas, inSize is about 55.6 and inRadius about 27.8, while the
                // drawn circle below has radius about 33.3, which leaves a ring roughly 5.5px
                // thick.
                val inSize = size.width / 1.8f
                val inRadius = inSize / 2
                val smallCircle = Path().apply {
                    addOval(Rect(Offset((size.width / 2f) - inRadius, (size.height / 2f) - inRadius), size = Size(inSize, inSize)))
                }
                // The triangle's x positions come from both height and width, so its shape assumes
                // a square canvas; for 100x100 it runs from (50,0) to (80,85) to (20,85), and the
                // fill closes it back to the top.
                val tipHeight = size.height - (size.height * 0.15f)
                val dirTipWidth = size.height - (size.height * 0.2f)
                val dirTip = Path().apply {
                    moveTo((size.width / 2f), 0f)
                    lineTo(dirTipWidth, tipHeight)
                    lineTo(size.width * 0.2f, tipHeight)
                }

                // Difference removes everything inside smallCircle, so the filled circle becomes a
                // ring and the triangle's base is cut away, leaving a clear middle for the text.
                clipPath(smallCircle, clipOp = ClipOp.Difference) {
                    drawCircle(
                        color = color,
                        radius = size.width  / 3f
                    )
                    drawPath(dirTip, color)
                }
            }
        }
        // The label sits in a separate, unrotated canvas so it stays readable whatever the wind
        // direction.
        Canvas(modifier = Modifier.matchParentSize()) {
            // Half the measured size is subtracted from the centre; a 20x14px label in a 32x32px
            // canvas gets a top-left of (6,9).
            val textTopLeft = Offset(x = center.x - measuredText.size.width / 2f, y = center.y - measuredText.size.height / 2f)
            drawText(measurer, text = text, topLeft = textTopLeft, style = TextStyle(color = color, fontSize = fontSize))
        }
    }
}

/**
 * Shows a rain or snow icon above a text that reads dry, a snow height or a rain amount.
 */
@Composable
fun Precipitation(forecast: Forecast, color: Color, modifier: Modifier = Modifier) {
    // Both SNOW and IJZEL count as snow here, which selects the snow icon and the centimetre
    // string.
    val isSnow = run {
        val type = WeatherResources.precipitationType(forecast.iconMask)
        type == WeatherResources.PrecipitationType.SNOW ||
                type == WeatherResources.PrecipitationType.IJZEL
    }
    Column (
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        Icon(
            painter = painterResource(
                id = when {
                    isSnow -> R.drawable.ic_snowradar_white
                    else -> R.drawable.ic_raindrop_stroke
                }), contentDescription = null, Modifier.size(24.dp), tint = color)
        Text(
            text = when {
                // Zero is tested first, so a zero amount reads as dry even when the type is snow.
                forecast.precip == 0.0f -> stringResource(R.string.dry_weather)
                isSnow -> stringResource(R.string.snow_height_cm, forecast.precip)
                else -> stringResource(
                    if (forecast.precip < 1f) R.string.rain_mm_1_decimal else R.string.rain_mm,
                    forecast.precip
                )
            },
            style = TextStyle(
                color = color,
                fontSize = 12.sp,
                fontWeight = FontWeight(500),
                textAlign = TextAlign.Center
            )
        )
    }
}

/**
 * A full-width 32dp button that calls callback on click and shows a coloured icon, a single-line
 * label and a chevron.
 */
@Composable
fun SplashFlashButton(@DrawableRes iconRes: Int, buttonText: String, hasWarning: Boolean, warningColor: String, callback: () -> Unit) {
    Button(onClick = callback, modifier = Modifier
        .height(32.dp)
        .fillMaxWidth(), elevation = null, colors = ButtonDefaults.buttonColors(backgroundColor = MaterialTheme.colorScheme.background), contentPadding =
        PaddingValues(0.dp)) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Background is applied before padding, so the warning colour fills the whole 32dp
            // square and the icon is inset 6dp inside it.
            Icon(painter = painterResource(id = iconRes), contentDescription = null, modifier = Modifier
                .size(32.dp)
                .background(color = getWarningColor(hasWarning, warningColor))
                .padding(6.dp), tint = MaterialTheme.colorScheme.onPrimary)
            HorizontalSpacer()
            // The label takes all width left after the icon, spacers and chevron, and ellipsizes
            // on one line so the chevron stays at the right edge.
            Text(text = buttonText, modifier = Modifier.weight(1f), color = MaterialTheme.colorScheme.onBackground, overflow = TextOverflow.Ellipsis, maxLines = 1, style = MaterialTheme.typography.bodyMedium)
            ChevronSpacer()
            Icon(painter = painterResource(id = R.drawable.ic_chevron), contentDescription = null, modifier = Modifier.size(16.dp), tint = MaterialTheme.colorScheme.onBackground)
            HorizontalSpacer()
        }
    }
}

/**
 * Shows a sun icon above the forecast's sun percentage, formatted through the probability string.
 */
@Composable
fun SunshineChance(forecast: Forecast, color: Color, modifier: Modifier = Modifier) {
    Column (
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Icon(painter = painterResource(id = R.drawable.ic_sun_stroke), contentDescription = null, tint = color)
        Text(
            text = stringResource(
                R.string.probability,
                forecast.sunPercentage
            ),
            style = TextStyle(
                color = color,
                fontSize = 12.sp,
                fontWeight = FontWeight(500),
                textAlign = TextAlign.Center
            )
        )
    }
}

@Composable
fun WeatherTypeImage(forecastCode: String, modifier: Modifier = Modifier, isWhite: Boolean = false) {
    // In inspection mode a fixed drawable is used instead of the lookup through the context.
    val drawableId = if (LocalInspectionMode.current) {
        if (isWhite) {
            R.drawable.weather_white_f002d
        } else {
            R.drawable.weather_f002d
        }
    } else {
        // The prefix picks the white or regular set of weather drawables for the given forecast
        // code.
        WeatherResources.getIconResId(
            LocalContext.current,
            forecastCode,
            prefix = if (isWhite) "weather_white_" else "weather_"
        )
    }

    // The painter is created inside a group keyed by drawableId, so a new id replaces that group
    // instead of reusing the previous one.
    Image(painter = key(drawableId) { painterResource(id = drawableId) }, contentDescription = null, modifier = modifier)
}

/**
 * Shows the wind ring, labelled with the wind force, above the name of the wind direction or a
 * calm text.
 */
@Composable
fun WindDirection(forecast: Forecast, color: Color, modifier: Modifier = Modifier) {
    Column (
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // The ring's 32dp size is multiplied by the font scale so it grows with the sp label
        // inside it; at a font scale of 1.3 it is 41.6dp.
        DrawWindDirection(
            text = WeatherUnits.getWindForce(
                forecast,
                WeatherUnits.windUnit
            ),
            rotation = WeatherUnits.getWindDirectionDegrees(forecast),
            color = color, modifier = Modifier.size(32.dp * LocalDensity.current.fontScale)
        )
        // A missing direction maps to 0, which the check below treats as calm.
        val windDirectionResId = forecast.windDirection?.let { WeatherResources.windDirectionResId(it) } ?: 0
        // Calm is shown when the direction is missing or unknown (0), resolves to the "none"
        // string, or the wind force is exactly zero.
        val validDirectionId = if (windDirectionResId == 0 || windDirectionResId == R.string.wind_none ||
            forecast.windForce?.equals(0f) == true
        ) {
            R.string.no_wind
        } else {
            windDirectionResId
        }
        Text(
            text = stringResource(validDirectionId),
            style = TextStyle(
                color = color,
                fontSize = 12.sp,
                fontWeight = FontWeight(500),
                textAlign = TextAlign.Center
            )
        )
    }
}

/**
 * Without a warning the icon background is gray whatever warningColor says. Otherwise the colour
 * name is matched exactly and case-sensitively against four names, and any other value, such as
 * "Red", falls through to green.
 */
@Composable
private fun getWarningColor(hasWarning: Boolean, warningColor: String): Color =
    when {
        !hasWarning -> colorResource(id = R.color.wind_tint_gray)
        warningColor == "orange" -> AppColors.orange
        warningColor == "yellow" -> AppColors.yellow
        warningColor == "red" -> AppColors.red
        warningColor == "blue" -> MaterialTheme.colorScheme.primary
        else -> AppColors.green
    }
