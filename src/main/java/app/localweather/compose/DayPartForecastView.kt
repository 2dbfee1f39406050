/*
 * Hosts the DayForecast composable in a classic View and draws nothing while the list is empty.
 */
package app.localweather.compose

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.platform.AbstractComposeView
import com.jaldavia.app.model.Forecast
import ui.theme.Theme

class DayPartForecastView(
   context: Context
) : AbstractComposeView(context) {

    /**
     * This is an observable snapshot list, so adding, removing or clearing entries recomposes the
     * view with the new forecasts.
     */
    val forecasts = mutableStateListOf<Forecast>()

    @Composable
    override fun Content() {
        if (forecasts.isNotEmpty()) {
            Theme {
                DayForecast(forecasts)
            }
        }
    }
}
