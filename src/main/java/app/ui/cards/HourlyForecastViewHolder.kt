/*
 * Binds an hourly forecast feed item to a reused hourly forecast view; create builds both the view
 * and the holder, and bind swaps the view's forecast list for the item's.
 */
package app.ui.cards

import android.content.Context
import app.localweather.compose.HourlyForecastView
import app.weather.feed.HomeItem
import app.weather.feed.ItemViewHolder

class HourlyForecastViewHolder(forecastView: HourlyForecastView) : ItemViewHolder<HomeItem.HourlyForecast>(forecastView) {
    private val view: HourlyForecastView = forecastView
    override fun bind(item: HomeItem.HourlyForecast) {
        // Cleared first so a recycled view does not keep the previous header's hourly forecasts.
        view.forecasts.clear()
        // An empty item list leaves the view showing no forecasts.
        view.forecasts.addAll(item.forecastList)
    }

    companion object HourlyForecastViewHolderFactory {
        public fun create(context: Context): HourlyForecastViewHolder {
            return HourlyForecastViewHolder(HourlyForecastView(context))
        }
    }
}
