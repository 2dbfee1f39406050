/*
 * Hosts a day-part forecast view created by the factory; bind swaps the view's forecast list for
 * the item's list.
 */
package app.ui.cards

import android.content.Context
import app.localweather.compose.DayPartForecastView
import app.weather.feed.HomeItem
import app.weather.feed.ItemViewHolder

class ForecastViewHolder(private val forecastView: DayPartForecastView) : ItemViewHolder<HomeItem.DayForecast>(forecastView) {
    override fun bind(item: HomeItem.DayForecast) {
        // Clearing before adding replaces the list, so a recycled holder shows none of its old
        // entries.
        forecastView.forecasts.clear()
        forecastView.forecasts.addAll(item.forecastList)
    }

    companion object ForecastViewHolderFactory {
        public fun create(context: Context): ForecastViewHolder {
            return ForecastViewHolder(DayPartForecastView(context))
        }
    }
}
