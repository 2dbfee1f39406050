package app.ui.cards

import android.content.Context
import app.localweather.compose.ForecastView
import app.weather.feed.HomeItem
import app.weather.feed.ItemViewHolder

class ForecastHeaderViewHolder(forecastView: ForecastView) : ItemViewHolder<HomeItem.ForecastType>(forecastView) {
    private val view: ForecastView = forecastView
    /**
     * Every field is set on each bind, so a recycled view carries nothing over from its previous
     * item.
     */
    override fun bind(itemType: HomeItem.ForecastType) {
        view.isFirstItem = itemType.isFirstItem
        view.isFirst = itemType.isFirst
        view.isLast = itemType.isLast
        view.forecast = itemType.forecast
        view.hourlyForecast = itemType.hourlyForecast
        view.isPremium = itemType.isPremium
    }

    companion object ForecastHeaderViewHolderFactory {
        /**
         * The subscribe callback is fixed per view, not per item.
         */
        public fun create(context: Context, subscribeClicked: () -> Unit): ForecastHeaderViewHolder {
            return ForecastHeaderViewHolder(ForecastView(context, subscribeClicked))
        }
    }
}
