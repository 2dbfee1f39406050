/*
 * Embeds ForecastComposable in a classic View hierarchy and passes subscribeClicked through as its
 * toggle callback. forecast and hourlyForecast are Compose state, so assigning either one triggers
 * recomposition. The Boolean flags are plain fields that are read only when Content composes, so
 * they should be set before forecast or together with it.
 */
package app.localweather.compose

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.AbstractComposeView
import com.jaldavia.app.model.Forecast
import ui.theme.Theme

class ForecastView(context: Context, private val subscribeClicked: () -> Unit) :
    AbstractComposeView(context) {

    var isFirst: Boolean = false
    var isLast: Boolean = false
    var isFirstItem: Boolean = false
    var isPremium: Boolean = false

    /**
     * While this is null, Content draws nothing.
     */
    var forecast by mutableStateOf<Forecast?>(null)
    var hourlyForecast by mutableStateOf<List<Forecast>>(emptyList())

    @Composable
    override fun Content() {
        // The view's elevation is set again on every composition.
        elevation = 10f
        forecast?.let {
            Theme {
                ForecastComposable(
                    forecast = it,
                    hourly = hourlyForecast,
                    expandedByDefault = isFirstItem,
                    isFirst = isFirst,
                    isLast = isLast,
                    hasPremiumPredictions = isPremium,
                    onToggle = subscribeClicked,
                )
            }
        }
    }
}
