/*
 * Renders a list of HomeItem rows in a RecyclerView, building one holder kind per item typeId and
 * wiring each holder to the click and toggle callbacks given to the constructor. Callers feed it
 * through updateItems, which stores the location, meteo block and weather values before submitting
 * the list, because ad holders built later read the stored location and weather values. DiffUtil
 * matches rows by typeId, so each type is one stable row whose content is rebound when its item
 * changes.
 */
package app.weather.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import app.weather.feed.HomeItem
import app.weather.feed.ItemViewHolder
import com.jaldavia.app.ads.Ads
import com.jaldavia.app.location.JaldaViaLocation
import com.jaldavia.app.model.Geo
import com.jaldavia.app.model.LocationData
import com.jaldavia.app.model.MeteoBlockResponse
import nl.weerplaza.app.R
import app.ui.cards.AdViewHolder
import app.ui.cards.ClimateViewHolder
import app.ui.cards.FavoriteHolder
import app.ui.cards.ForecastArticleViewHolder
import app.ui.cards.ForecastHeaderViewHolder
import app.ui.cards.ForecastViewHolder
import app.ui.cards.HourlyForecastViewHolder
import app.ui.cards.WeatherViewHolder

class HomeListAdapter(
        private val context: Context,
        private val adTag: Any,
        private val favorite: Boolean?,
        private val targetZone: Ads.TargetZone,
        private val splashClicked: (JaldaViaLocation) -> Unit,
        private val flashClicked: (JaldaViaLocation) -> Unit,
        private val warningClicked: (String) -> Unit,
        private val climateClicked: (Geo) -> Unit,
        private val winterSportClicked: (String, String) -> Unit,
        private val meteoClicked: () -> Unit,
        private val favoriteToggled: (Boolean) -> Unit,
        private val subscribeClicked: () -> Unit
) : ListAdapter<HomeItem, ItemViewHolder<HomeItem>>(ItemDiffCallback) {

    private val inflater = LayoutInflater.from(context)

    /**
     * Assigned only in updateItems; the ad cases in onCreateViewHolder read locationData and
     * weatherData, so an ad holder must not be created before updateItems has run once.
     */
    private lateinit var locationData: LocationData
    private lateinit var meteoBlockResponse: MeteoBlockResponse
    private lateinit var weatherData: Map<String, String>

    override fun onBindViewHolder(holder: ItemViewHolder<HomeItem>, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<HomeItem> {
        // Each typeId maps to one holder kind; 3, 4 and 5 all build an ad holder and differ only
        // in the zone string resource passed in, and any other value throws.
        val holder = when (viewType) {
            6 -> ForecastViewHolder.create(context)
            7 -> HourlyForecastViewHolder.create(context)
            4 -> AdViewHolder.create(context, parent, R.string.zone_two, adTag, targetZone, locationData, weatherData)
            3 -> AdViewHolder.create(context, parent, R.string.zone_one, adTag, targetZone, locationData, weatherData)
            5 -> AdViewHolder.create(context, parent, R.string.zone_three, adTag, targetZone, locationData, weatherData)
            8 -> WeatherViewHolder.create(context, splashClicked, flashClicked, warningClicked, winterSportClicked)
            // A null favorite flag is shown as not favorite.
            9 -> FavoriteHolder.create(inflater, parent, favorite ?: false, favoriteToggled)
            2 -> ForecastHeaderViewHolder.create(context, subscribeClicked)
            10 -> ForecastArticleViewHolder.create(inflater, parent) { meteoClicked() }
            11 -> ClimateViewHolder.create(context, climateClicked)
            else -> throw IllegalStateException("Incorrect viewtype")
        }

        // The safe cast turns a holder of the wrong type into an immediate exception here instead
        // of a failure later at bind time.
        return holder as? ItemViewHolder<HomeItem> ?: throw IllegalStateException("Incorrect data for itemtype")
    }

    override fun getItemViewType(position: Int): Int {
        // The value returned here is the viewType that onCreateViewHolder switches on, so every
        // typeId an item can carry needs a case there.
        return getItem(position).typeId
    }

    /**
     * Fields are set before submitList so holders created for the new list get the new values;
     * holders that already exist keep the values they were created with, since create receives
     * them as arguments.
     */
    fun updateItems(items: List<HomeItem>, locationData: LocationData, meteoBlockResponse: MeteoBlockResponse, weatherData: Map<String, String>) {
        this.locationData = locationData
        this.meteoBlockResponse = meteoBlockResponse
        this.weatherData = weatherData
        submitList(items)
    }

    object ItemDiffCallback : DiffUtil.ItemCallback<HomeItem>() {

        override fun areItemsTheSame(oldItem: HomeItem, newItem: HomeItem): Boolean {
            // Identity is the typeId alone: an old item and a new item both with typeId 6 count as
            // the same row, so DiffUtil rebinds it rather than removing and inserting it.
            return oldItem.typeId == newItem.typeId
        }

        override fun areContentsTheSame(oldItem: HomeItem, newItem: HomeItem): Boolean {
            // Relies on HomeItem equality to decide whether a matched row needs rebinding.
            return oldItem == newItem
        }

    }

}
