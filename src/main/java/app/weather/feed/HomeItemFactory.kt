/*
 * Builds the ordered HomeItem list for one location, adding ad slots only when hasAds is set.
 * buildItems is the one non-private entry. It calls findWarning, which folds the location's
 * warnings through combineWarnings into a single element, and isSameDay, which groups hourly
 * entries under each full day. The order of the appends fixes the row order: favorite, current
 * weather, hourly, ad, day parts, meteo block, full days, then the climate card.
 */
package app.weather.feed

import com.jaldavia.app.model.LocationData
import com.jaldavia.app.model.MeteoBlockResponse
import com.jaldavia.app.model.Snow
import com.jaldavia.app.model.WarningElement
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import app.ui.cards.ForecastArticleViewHolder
import app.weather.feed.HomeItem.ActualWeather
import app.weather.feed.HomeItem.AdSlotItem
import app.weather.feed.HomeItem.ClimateCard
import app.weather.feed.HomeItem.DayForecast
import app.weather.feed.HomeItem.FavoriteItem
import app.weather.feed.HomeItem.ForecastType
import app.weather.feed.HomeItem.FullDayAdSlotItem
import app.weather.feed.HomeItem.HourlyForecast
import app.weather.feed.HomeItem.MeteoBlock

object HomeItemFactory {
    // Merges the warnings of the most severe colour present into a single element.
    private fun combineWarnings(elements: List<WarningElement>?): WarningElement? {
        if (elements.isNullOrEmpty()) return null
        var warnings: MutableList<WarningElement> = ArrayList()
        val orangeWarnings: MutableList<WarningElement> = ArrayList()
        val yellowWarnings: MutableList<WarningElement> = ArrayList()
        for (warning in elements) {
            // Entries with a null colour, or any colour besides these three, are dropped.
            val color = warning.color ?: continue
            when (color) {
                "red" -> warnings.add(warning)
                "orange" -> orangeWarnings.add(warning)
                "yellow" -> yellowWarnings.add(warning)
            }
        }
        // Red wins; with no red, orange is used, and with neither, yellow. Yellow may also be
        // empty, which gives null below.
        if (warnings.size <= 0) {
            warnings = if (orangeWarnings.size > 0) orangeWarnings else yellowWarnings
        }

        val result = WarningElement()
        if (warnings.isEmpty())
            return null
        result.color = warnings[0].color
        // The first title is kept whole. For example, "Rain: heavy" followed by "Wind: gusts" with
        // mobileTitle "Wind" becomes "Rain: heavy, gusts".
        val sb = StringBuilder(warnings[0].title)
        for (i in 1 until warnings.size) {
            sb.append(warnings[i].title.replace(warnings[i].mobileTitle + ":", ","))
        }
        result.title = sb.toString()

        return result
    }

    private fun findWarning(locationData: LocationData): WarningElement? {
        val meteoWarning = locationData.meteoWarning
        if (meteoWarning != null) {
            return combineWarnings(meteoWarning.elements)
        }
        return null
    }

    private fun isSameDay(date1: Date, date2: Date): Boolean {
        // Compares calendar days in the formatter's default time zone and builds a new formatter
        // on each call.
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        return sdf.format(date1) == sdf.format(date2)
    }

    fun buildItems(locationData: LocationData, snow: Snow?, favorite: Boolean?, hasAds: Boolean, currentRegion: String, meteoBlock: MeteoBlockResponse): MutableList<HomeItem> {
        val items: MutableList<HomeItem> = ArrayList()

        // Any non-null value adds the row, false included.
        if (favorite != null) {
            items.add(FavoriteItem)
        }

        // The current-weather row needs a parsed observation date and a non-null code, wind
        // direction, wind force and temperature. It carries the combined warning, or null.
        if (locationData.obs?.parseDate() != null && locationData.obs.code != null && locationData.obs.windDirection != null && locationData.obs.windForce != null && locationData.obs.temperature != null) {
            items.add(ActualWeather(locationData, findWarning(locationData), snow))
        }

        var hourly = locationData.hourly
        if (!hourly.isNullOrEmpty()) {
            // Keeps at most the first 36 entries, and subList is a view over the location's own
            // list.
            if (hourly.size > 36) {
                hourly = hourly.subList(0, 36)
            }
            items.add(HourlyForecast(hourly))
        }

        if (hasAds) {
            items.add(AdSlotItem)
        }

        // Takes up to four day parts; a null or empty list adds nothing.
        locationData.daypart?.take(4)
            ?.takeIf { it.isNotEmpty() }
            ?.let { items.add(DayForecast(it)) }

        if (ForecastArticleViewHolder.isDutchOrBelgian(locationData, currentRegion)) {
            items.add(MeteoBlock(meteoBlock))
        }

        // long term forecast with full day data
        val fulldays = locationData.fullday
        if (!fulldays.isNullOrEmpty()) {
            for (i in fulldays.indices) {
                // With ads, the full-day ad slot goes in before the fourth day.
                if (i == 3 && hasAds) items.add(FullDayAdSlotItem)
                // Mutates the forecast object itself from the ninth day onward.
                if (i > 7)
                    fulldays[i].sunMinutes = -1
                // Uses the full hourly list rather than the 36-entry slice, so each day gets all
                // of its hours (none without a list); matching is by calendar day in the default
                // time zone.
                val filteredForecasts = locationData.hourly.orEmpty().filter { isSameDay(it.parseDate(), fulldays[i].parseDate()) }
                // With ads, the days form two groups, 0..2 and 3..end, around the ad slot. For
                // example, five days give isFirst at 0 and 3 and isLast at 2 and 4. Without ads,
                // all days form one group.
                items.add(
                    ForecastType(
                        forecast = fulldays[i],
                        hourlyForecast = filteredForecasts,
                        isFirstItem = i == 0,
                        isFirst = i == 0 || i == 3 && hasAds,
                        isLast = i == fulldays.size - 1 || i == 2 && hasAds,
                        isPremium = !hasAds
                    )
                )
            }
        }

        // climate card
        items.add(ClimateCard(locationData))

        return items
    }
}
