package app.ui.cards

import android.content.Context
import app.localweather.compose.ForecastView
import app.weather.feed.HomeItem
import app.weather.feed.ItemViewHolder

class SubscribeHolders(forecastView: ForecastView) : ItemViewHolder<HomeItem.LongTermItem>(forecastView) {
    private val view: ForecastView = forecastView
    /**
     * Every field is set on each bind, so a recycled view carries nothing over from its previous
     * item.
     */
    override fun bind(itemType: HomeItem.LongTermItem) {
        view.setFirstItem(itemType.isFirstItem())
        view.setFirst(itemType.isFirst())
        view.setLast(itemType.isLast())
        view.setForecast(itemType.forecast())
        view.setHourlyForecast(itemType.hourlyForecasts())
        view.premium = itemType.isPremium
    }

    companion object ForecastHeaderViewHolderFactory {
        /**
         * The subscribe callback is fixed per view, not per item.
         */
        public fun create(context: Context, subscribeClicked: () -> Unit): SubscribeHolders {
            return SubscribeHolders(ForecastView(context, subscribeClicked))
        }
    }
}
