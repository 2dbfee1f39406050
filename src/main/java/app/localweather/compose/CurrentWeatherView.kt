/*
 * Shows the current-conditions card inside a classic Android View, switching between a weather-now
 * panel, a sun-and-moon panel and, when snow data exists, a winter sports panel. The view forwards
 * its data and callbacks to the stateful CurrentWeather overload. That overload keeps the chosen
 * section in remembered state and passes it, with a setter lambda, to the stateless overload that
 * draws the card. Tapping an item in the toggle row under the panel writes the new section into
 * that state, which recomposes the card with the matching panel. The card height grows with the
 * font scale and when a warning is present.
 */
package app.localweather.compose

import android.content.Context
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.ripple
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.weather.feed.ComposeSpacing
import com.jaldavia.app.location.JaldaViaLocation
import com.jaldavia.app.model.LocationData
import com.jaldavia.app.model.Snow
import com.jaldavia.app.model.WarningElement
import nl.weerplaza.app.R
import ui.theme.Theme

class CurrentWeatherView(
    context: Context,
    private val splashClicked: (JaldaViaLocation) -> Unit,
    private val flashClicked: (JaldaViaLocation) -> Unit,
    private val warningClicked: (warnings: String) -> Unit,
    private val winterSportClicked: (name: String, url: String) -> Unit,
) : AbstractComposeView(context) {

    /**
     * Backed by snapshot state, so assigning locationData recomposes the view; while it is null,
     * Content draws nothing.
     */
    private var locationDataState: LocationData? by mutableStateOf(null)

    var locationData: LocationData?
        get() = locationDataState
        set(value) {
            locationDataState = value
        }

    /**
     * warning and snow are plain fields, not Compose state, so changing only them does not redraw.
     * Their current values are read on the next recomposition, such as the one caused by assigning
     * locationData, so set them first.
     */
    var warning: WarningElement? = null
    var snow: Snow? = null

    @Composable
    override fun Content() {
        locationData?.let {
            Theme {
                // The positional arguments match the overload that takes element before snow,
                // which is the one that owns the section toggle state.
                CurrentWeather(
                    it,
                    warning,
                    snow,
                    splashClicked,
                    flashClicked,
                    warningClicked,
                    winterSportClicked,
                )
            }
        }
    }
}

private fun getToggleState(
    state: MutableState<WeatherSection>
): WeatherSection {
    return state.value
}

private fun setToggleState(
    state: MutableState<WeatherSection>,
    section: WeatherSection,
) {
    state.value = section
}

@Composable
private fun CurrentWeather(
    data: LocationData,
    snow: Snow?,
    element: WarningElement? = null,
    section: WeatherSection,
    onLocationClick: (JaldaViaLocation) -> Unit,
    onForecastClick: (JaldaViaLocation) -> Unit,
    onWarningClick: (String) -> Unit,
    onWinterSportsClick: (String, String) -> Unit,
    onSectionClick: (WeatherSection) -> Unit,
) {
    // Extra card height needed when the system font scale is above 1
    val toggleHeight = (LocalDensity.current.fontScale - 1) * 100
    // Each detail row scales with the font; for example, 75dp becomes 97.5dp at a font scale of
    // 1.3.
    val rowModifier = Modifier.height(75.dp * LocalDensity.current.fontScale)
    val color = MaterialTheme.colorScheme.surface
    Card(
        modifier = Modifier.padding(ComposeSpacing.cardPadding()),
        backgroundColor = color
    ) {
        // The fixed height keeps the card the same size whichever panel is shown: 280dp with a
        // warning, 240dp without, plus the font-scale extra. A warning at scale 1.3 gives 280 + 30
        // = 310dp, and scales below 1 shrink the card.
        Column(
            modifier = Modifier
                .height((if (element != null) 280 else 240).dp + toggleHeight.dp)
                .padding(12.dp),
        ) {
            when (section) {
                WeatherSection.WEATHER -> WeatherNow(
                    locationData = data,
                    warning = element,
                    textDetailModifier = rowModifier,
                    splashClicked = onLocationClick,
                    flashClicked = onForecastClick,
                    warningClicked = onWarningClick,
                )

                WeatherSection.SUN_AND_MOON -> SunAndMoon(data.astro)

                // snow is asserted non-null here, and the toggle row offers this section only when
                // snow is non-null. The geo name and geoId are passed as the callback's name and
                // url arguments.
                WeatherSection.WINTER_SPORTS -> WinterSports(
                    data.obs,
                    snow!!,
                    rowModifier,
                    onButtonClick = { onWinterSportsClick(data.geo.name, data.geo.geoId) })
            }

            // The toggle row comes last in the column, so it sits below the chosen panel.
            WeatherSunMoonToggleButton(section, onSectionClick, snow)
        }
    }
}

@Composable
private fun CurrentWeather(
    data: LocationData,
    element: WarningElement?,
    snow: Snow?,
    onLocationClick: (JaldaViaLocation) -> Unit,
    onForecastClick: (JaldaViaLocation) -> Unit,
    onWarningClick: (String) -> Unit,
    onWinterSportsClick: (String, String) -> Unit,
) {
    // remember keeps the chosen section across recompositions. It starts at WEATHER and resets to
    // it whenever this composable leaves the composition, for example while locationData is null.
    val state = remember { mutableStateOf(WeatherSection.WEATHER) }
    // Reading the value during composition subscribes this scope, so each write made through
    // setToggleState recomposes it with the new section.
    val section = getToggleState(state)
    // The trailing lambda becomes onSectionClick and is the only path by which the section
    // changes.
    CurrentWeather(
        data = data,
        snow = snow,
        element = element,
        section = section,
        onLocationClick = onLocationClick,
        onForecastClick = onForecastClick,
        onWarningClick = onWarningClick,
        onWinterSportsClick = onWinterSportsClick
    ) { setToggleState(state, it) }
}

/**
 * Each item takes an equal share of the row width and its full height, and reports its own fixed
 * section when tapped. The caller's modifier is chained after clickable, so the selected styling's
 * padding sits inside the touch area rather than shrinking it.
 */
@Composable
fun RowScope.ToggleButtonItem(
    @StringRes textRes: Int,
    onClick: (WeatherSection) -> Unit,
    toggleState: WeatherSection,
    modifier: Modifier,
) {
    val rowModifier = Modifier
        .weight(1f)
        .fillMaxHeight()

    // Remembered so that the same interaction source, and the ripple state tied to it, survives
    // recompositions.
    val interactionSource = remember {
        MutableInteractionSource()
    }
    val ripple = ripple(color = Color.White)
    Box(
        modifier = rowModifier
            .clickable(
                interactionSource = interactionSource,
                indication = ripple,
                onClick = { onClick(toggleState) }
            )
            .then(modifier),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = stringResource(id = textRes),
            fontSize = ComposeSpacing.textSize(14.sp),
            maxLines = 1,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

/**
 * Draws the 32dp segmented selector on a rounded background. The item matching toggleState gets
 * the raised modifier and the others get a bare Modifier.
 */
@Composable
fun WeatherSunMoonToggleButton(
    toggleState: WeatherSection,
    onItemClicked: (WeatherSection) -> Unit,
    snow: Snow?,
) {
    Row(
        modifier = Modifier
            .height(32.dp)
            .background(MaterialTheme.colorScheme.background, RoundedCornerShape(6.dp))
    ) {
        // Raised look applied to the currently selected item only
        var modifier = Modifier
            .padding(2.dp)
            .shadow(2.dp, RoundedCornerShape(4.dp), ambientColor = Color.Black, spotColor = Color.Black)
            .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(4.dp))

        ToggleButtonItem(
            textRes = R.string.weather_now,
            onClick = onItemClicked,
            toggleState = WeatherSection.WEATHER,
            modifier = if (toggleState == WeatherSection.WEATHER) modifier else Modifier
        )
        ToggleButtonItem(
            textRes = R.string.astronomy,
            onClick = onItemClicked,
            toggleState = WeatherSection.SUN_AND_MOON,
            modifier = if (toggleState == WeatherSection.SUN_AND_MOON) modifier else Modifier
        )
        // The winter sports item appears only with snow data, so the row holds either two items at
        // half width each or three at a third each.
        if (snow != null)
            ToggleButtonItem(
                textRes = R.string.wintersport,
                onClick = onItemClicked,
                toggleState = WeatherSection.WINTER_SPORTS,
                modifier = if (toggleState == WeatherSection.WINTER_SPORTS) modifier else Modifier
            )
    }
}
