/*
 * Hosts a forecast header view whose subscribe callback is set by the factory. Bind copies every
 * field of the item onto the view, so a recycled holder keeps nothing from its previous item.
 */
package app.ui.cards

import android.content.Context
import app.localweather.compose.ForecastView
import app.weather.feed.HomeItem
import app.weather.feed.ItemViewHolder

class ForecastHeaderViewHolder(forecastView: ForecastView) : ItemViewHolder<HomeItem.ForecastType>(forecastView) {
    private val view: ForecastView = forecastView
    override fun bind(item: HomeItem.ForecastType) {
        view.isFirstItem = item.isFirstItem
        view.isFirst = item.isFirst
        view.isLast = item.isLast
        view.forecast = item.forecast
        view.hourlyForecast = item.hourlyForecast
        view.isPremium = item.isPremium
    }

    companion object ForecastHeaderViewHolderFactory {
        public fun create(context: Context, subscribeClicked: () -> Unit): ForecastHeaderViewHolder {
            return ForecastHeaderViewHolder(ForecastView(context, subscribeClicked))
        }
    }
}
