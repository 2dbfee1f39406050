/*
 * Hosts the themed Climate button in a classic View and draws nothing while geo is null.
 */
package app.localweather.compose

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.AbstractComposeView
import com.jaldavia.app.model.Geo
import ui.theme.Theme

class ClimateView(
    context: Context,
    private val climateClicked: (geo: Geo) -> Unit,
) : AbstractComposeView(context) {

    /**
     * This is a plain field, not Compose state, so assigning it does not by itself recompose the
     * view.
     */
    var geo: Geo? = null

    @Composable
    override fun Content() {
        geo?.let {
            Theme {
                Climate(geo = it, climateClicked = climateClicked)
            }
        }
    }
}
