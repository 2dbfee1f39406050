package app.ui.cards

import android.content.Context
import app.localweather.compose.DayPartForecastView
import app.weather.feed.HomeItem
import app.weather.feed.ItemViewHolder

class SplashHolders(private val forecastView: DayPartForecastView) : ItemViewHolder<HomeItem.DayForecastItem>(forecastView) {
    override fun bind(itemType: HomeItem.DayForecastItem) {
        // Cleared first so a recycled view does not keep the previous item's forecasts alongside
        // the new ones.
        forecastView.getForecasts().clear()
        forecastView.getForecasts().addAll(itemType.forecasts)
    }

    companion object ForecastViewHolderFactory {
        public fun create(context: Context): SplashHolders {
            return SplashHolders(DayPartForecastView(context))
        }
    }
}
