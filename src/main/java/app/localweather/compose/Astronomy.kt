/*
 * Builds an astronomy panel in Compose with a day-length sentence, a sun dial with sunrise and
 * sunset times, and a column of moon phase dates. SunAndMoon is the entry point and runs inside a
 * ColumnScope. It centres two columns side by side: the dial with the times, and the moon phases.
 * SunDial paints a fixed 170 by 90 dp canvas through drawDial, which strokes a dashed half circle,
 * places a sun disc from astro.getAngle at the current time and rings it with drawTick rays.
 * IconText parses each moon phase string and shows it reformatted next to an icon.
 */
package app.localweather.compose

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaldavia.app.model.Astro
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import nl.weerplaza.app.R
import ui.HorizontalSpacer
import ui.IconSpacer
import ui.VerticalSpacer
import ui.adjustedTextSize

@Composable
private fun IconText(
    @DrawableRes iconRes: Int,
    dateString: String
) {
    // Input strings must match the pattern "yyyy-MM-dd HH:mm". remember keeps one formatter per
    // call site across recompositions.
    val formatIn = remember { SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US) }
    // No locale is passed here, so the month abbreviation follows the device's default locale.
    val formatOut = remember { SimpleDateFormat("dd MMM HH:mm") }
    val date = formatIn.parse(dateString)
    // The icon row is emitted only when parsing yields a date. Otherwise this call draws nothing.
    if (date != null) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                painterResource(iconRes),
                contentDescription = null,
            )
            IconSpacer()
            Text(
                text = formatOut.format(date),
                style = TextStyle(
                    fontSize = 13.sp.adjustedTextSize(),
                    fontFamily = FontFamily.Monospace,
                    letterSpacing = (-0.5).sp,
                )
            )
        }
    }
}

@Composable
fun ColumnScope.SunAndMoon(astro: Astro) {
    // The sentence is shown only when a day length is known. dayLengthDiffText chooses between the
    // shorter and longer wording.
    if (astro.dayLength != null) {
        Text(
            text = dayLengthDiffText(astro),
            style = MaterialTheme.typography.bodyMedium,
        )
    }
    VerticalSpacer()

    Row(
        verticalAlignment = Alignment.Bottom,
    ) {

        // Column
        Spacer(Modifier.weight(0.5f))
        // With intrinsic minimum width, the column takes the width its widest child needs, here
        // the 170 dp dial, so the times row sits beneath the dial.
        Column(
            modifier = Modifier
                .width(IntrinsicSize.Min)
                .height(IntrinsicSize.Min),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
        ) {

            VerticalSpacer()
            SunDial(astro)

            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // HH:mm with Locale.US gives 24-hour times, for example 06:42 and 21:15.
                val format = remember { SimpleDateFormat("HH:mm", Locale.US) }
                Text(
                    text = format.format(astro.sunrise),
                    style = TextStyle(
                        fontSize = 11.sp,
                        fontFamily = FontFamily.Monospace,
                    )
                )
                HorizontalSpacer()
                Text(
                    text = format.format(astro.sunset),
                    style = TextStyle(
                        fontSize = 11.sp,
                        fontFamily = FontFamily.Monospace,
                    )
                )
            }
        }

        HorizontalSpacer()

        // Column
        Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(3.dp),
        ) {

            // The rows appear in the order new moon, first quarter, full moon, last quarter. Any
            // row whose string does not parse is left out.
            IconText(
                iconRes = R.drawable.ic_moon_nm,
                dateString = astro.moonPhase.newMoon
            )
            IconText(
                iconRes = R.drawable.ic_moon_fq,
                dateString = astro.moonPhase.firstQuarter
            )
            IconText(
                iconRes = R.drawable.ic_moon_full,
                dateString = astro.moonPhase.fullMoon
            )
            IconText(
                iconRes = R.drawable.ic_moon_lq,
                dateString = astro.moonPhase.lastQuarter
            )

            Spacer(Modifier.height(0.5.dp))
        }
        // Matching 0.5 weights on both sides split the spare width equally, which centres both
        // columns.
        Spacer(Modifier.weight(0.5f))
    }

    VerticalSpacer()
}

@Composable
private fun SunDial(astro: Astro) {
    val color = colorResource(R.color.sun_dial_stroke)

    // Clipping keeps the sun's rays, which reach 38 px from its centre, inside the canvas.
    Canvas(
        modifier = Modifier
            .height(90.dp)
            .width(170.dp)
            .clip(RectangleShape)
    ) {
        drawDial(astro, color)
    }
}

private fun DrawScope.drawDial(astro: Astro, color: Color) {
    val top = 20.dp.toPx()
    val left = 15.dp.toPx()
    val topLeft = Offset(left, top)
    // The bounding box is twice the canvas height minus the margins, so its centre lies on the
    // canvas bottom edge. With a 170 by 90 dp canvas the box is 140 by 140 dp at (15, 20). The
    // upper half drawn from -180 degrees is then a true semicircle with a radius of 70 dp.
    val size = Size(size.width - left * 2, size.height * 2 - top * 2)

    drawArc(
        color = color,
        startAngle = -180f,
        sweepAngle = 180f,
        useCenter = false,
        topLeft = topLeft,
        size = size,
        style = Stroke(
            width = 4f,
            pathEffect = PathEffect.dashPathEffect(
                intervals = floatArrayOf(12f, 12f),
                phase = 0f
            )
        ),
    )

    val angle = astro.getAngle(Date()) // 0 is left
    // Position on the arc, measured against the full canvas size
    val radius = this.size.width / 2f - left
    // Trace with a radius of 70 dp: at an angle of 0, x = 15 dp, the left end. At 90, x = 85 dp,
    // the middle. At 180, x = 155 dp, the right end.
    val x = this.size.width - (this.size.width / 2f + cos(Math.toRadians(angle.toDouble())) * radius).toFloat()
    // At 0 or 180, y = 70 + 20 = 90 dp, the canvas bottom. At 90, y = 20 dp, the top of the arc.
    val y = radius - (radius * sin(Math.toRadians(angle.toDouble()))).toFloat() + top
    // The radius is in raw pixels, not dp, so the disc looks smaller on denser screens.
    drawCircle(
        color = color,
        radius = 20f,
        center = Offset(x, y)
    )
    // Eight ticks at 45 degree steps form the rays around the disc.
    drawTick(x, y, color, 0f)
    drawTick(x, y, color, 45f)
    drawTick(x, y, color, 90f)
    drawTick(x, y, color, 135f)
    drawTick(x, y, color, 180f)
    drawTick(x, y, color, 225f)
    drawTick(x, y, color, 270f)
    drawTick(x, y, color, 315f)
}

private fun DrawScope.drawTick(x: Float, y: Float, color: Color, degrees: Float) {
    // Each ray runs from 30 to 38 px from the centre, clear of the 20 px disc. Canvas y grows
    // downward, so 90 degrees points down.
    val rad = degrees * PI / 180
    val start = Offset(
        x = (x + 30 * cos(rad)).toFloat(),
        y = (y + 30 * sin(rad)).toFloat(),
    )
    val end = Offset(
        x = (x + 38 * cos(rad)).toFloat(),
        y = (y + 38 * sin(rad)).toFloat(),
    )
    drawLine(
        color = color,
        start = start,
        end = end,
        strokeWidth = 8f,
        cap = StrokeCap.Round,
    )
}

@Composable
private fun dayLengthDiffText(astro: Astro): String {
    // A diff of exactly zero uses the longer wording. In the shorter branch, a negative diff is
    // truncated and negated so the string gets a positive count. The longer branch passes
    // dayLengthDiff unchanged.
    return if (astro.dayLengthDiff.toInt() < 0) {
        stringResource(R.string.astro_day_length_shorter, astro.dayLength, -astro.dayLengthDiff.toInt())
    } else {
        stringResource(R.string.astro_day_length_longer, astro.dayLength, astro.dayLengthDiff)
    }
}
