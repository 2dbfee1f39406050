/*
 * Hosts a climate view in the feed. The factory hands the click callback to the view, and bind
 * only passes the card's location geo to it.
 */
package app.ui.cards

import android.content.Context
import app.localweather.compose.ClimateView
import app.weather.feed.HomeItem
import app.weather.feed.ItemViewHolder
import com.jaldavia.app.model.Geo

class ClimateViewHolder(private val climateView: ClimateView) : ItemViewHolder<HomeItem.ClimateCard>(climateView) {
    override fun bind(item: HomeItem.ClimateCard) {
        climateView.geo = item.locationData.geo
    }

    companion object ClimateViewHolderFactory {
        public fun create(context: Context, climateClicked: (Geo) -> Unit): ClimateViewHolder {
            return ClimateViewHolder(ClimateView(context, climateClicked))
        }
    }
}
