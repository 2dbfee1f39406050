/*
 * Represents each row as a sealed HomeItem variant with a fixed typeId, and no two variants share
 * one. Data classes carry the location, forecast, warning or meteo block data that a row shows,
 * and objects stand for rows with no payload. HomeItemFactory builds these rows and sets their
 * order.
 */
package app.weather.feed

import com.jaldavia.app.model.Forecast
import com.jaldavia.app.model.LocationData
import com.jaldavia.app.model.MeteoBlockResponse
import com.jaldavia.app.model.Snow
import com.jaldavia.app.model.WarningElement

sealed class HomeItem(val typeId: Int) {
    data class ActualWeather(val locationData: LocationData, val warning: WarningElement?, val snow: Snow?) : HomeItem(8)

    /**
     * Parent of the two ad slot objects, so they can be matched as one kind.
     */
    sealed class MarkerItem(typeId: Int) : HomeItem(typeId)
    object AdSlotItem : MarkerItem(3)
    object FullDayAdSlotItem : MarkerItem(4)

    data class ClimateCard(val locationData: LocationData) : HomeItem(11)
    data class DayForecast(val forecastList: List<Forecast>) : HomeItem(6)
    object FavoriteItem : HomeItem(9)

    data class ForecastType(val forecast: Forecast, val hourlyForecast: List<Forecast>, val isFirstItem: Boolean, val isFirst: Boolean, val isLast: Boolean, val isPremium: Boolean) : HomeItem(2)
    data class HourlyForecast(val forecastList: List<Forecast>) : HomeItem(7)
    data class MeteoBlock(val meteoBlock: MeteoBlockResponse) : HomeItem(10)

}
