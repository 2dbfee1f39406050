/*
 * Hosts a current weather view. The factory passes the splash, flash, warning and winter sport
 * callbacks to the view once, and bind sets the item's warning, snow and location data on it.
 */
package app.ui.cards

import android.content.Context
import app.localweather.compose.CurrentWeatherView
import app.weather.feed.HomeItem
import app.weather.feed.ItemViewHolder
import com.jaldavia.app.location.JaldaViaLocation

class WeatherViewHolder(private val weatherView: CurrentWeatherView) : ItemViewHolder<HomeItem.ActualWeather>(weatherView) {
    override fun bind(item: HomeItem.ActualWeather) {
        weatherView.warning = item.warning
        weatherView.snow = item.snow
        // All three values are set on every bind, so none carries over from a recycled item.
        weatherView.locationData = item.locationData
    }

    companion object WeatherViewHolderFactory {
        public fun create(context: Context, splashClicked: (JaldaViaLocation) -> Unit, flashClicked: (JaldaViaLocation) -> Unit, warningClicked: (String) -> Unit, winterSportClicked: (String, String) -> Unit): WeatherViewHolder {
            return WeatherViewHolder(CurrentWeatherView(context, splashClicked, flashClicked, warningClicked, winterSportClicked))
        }
    }
}
