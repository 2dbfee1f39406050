package app.localweather.compose

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.AbstractComposeView
import app.weather.feed.ComposeSpacing
import com.jaldavia.app.model.Forecast
import ui.theme.AppTheme

/**
 * Compose-backed view that shows the hourly forecasts in a card.
 */
class HourlyForecastView(context: Context) : AbstractComposeView(context) {

    /**
     * Snapshot list, so adding or removing forecasts from outside recomposes the card without
     * resetting content; mutate it on the main thread.
     */
    val forecasts: SnapshotStateList<Forecast> = mutableStateListOf()

    @Composable
    override fun Content() {
        // With no forecasts nothing is composed, so an empty list leaves the view blank instead of
        // an empty card.
        if (forecasts.isNotEmpty()) {
            AppTheme {
                // Padding has no top value, so the card sits directly under whatever precedes it.
                Card(
                    modifier = Modifier
                        .padding(
                            start = ComposeSpacing.cardPadding(),
                            end = ComposeSpacing.cardPadding(),
                            bottom = ComposeSpacing.cardPadding(),
                        ),
                    backgroundColor = MaterialTheme.colorScheme.surface,
                ) {
                    // Qualified to pick this view's list rather than a receiver inside the card
                    // scope.
                    hourlyForecast(this@HourlyForecastView.forecasts)
                }
            }
        }
    }
}
