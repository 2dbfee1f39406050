package app.localweather.compose

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.AbstractComposeView
import com.jaldavia.app.location.JaldaViaLocation
import com.jaldavia.app.model.LocationData
import com.jaldavia.app.model.Snow
import com.jaldavia.app.model.WarningElement
import ui.theme.AppTheme

class CurrentWeatherView(
    context: Context,
    private val splashClicked: (JaldaViaLocation) -> Unit,
    private val flashClicked: (JaldaViaLocation) -> Unit,
    private val warningClicked: (warnings: String) -> Unit,
    private val winterSportClicked: (name: String, url: String) -> Unit,
) : AbstractComposeView(context) {

    /**
     * Backed by Compose state so setting locationData recomposes the view; warning and snow are
     * plain fields and only show up on the next recomposition.
     */
    private var locationDataState: LocationData? by mutableStateOf(null)

    var locationData: LocationData?
        get() = locationDataState
        set(value) {
            locationDataState = value
        }

    /**
     * Set these before locationData, since that assignment is what triggers a redraw.
     */
    var warning: WarningElement? = null
    var snow: Snow? = null

    @Composable
    override fun Content() {
        // Nothing is drawn while locationData is null.
        locationData?.let {
            AppTheme {
                showCurrentWeatherWithState(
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
