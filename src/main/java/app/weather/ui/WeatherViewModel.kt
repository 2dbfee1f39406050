/*
 * Loads the data for one geo id through a chain of Volley requests and publishes it as LiveData
 * for the screen. fetchLocation starts the chain with location data, then snow data for
 * winter-sports locations, then the meteo block, then weather data when ads are shown; each step
 * hands earlier results forward as arguments instead of storing them. publishResults is the single
 * place that sets all result LiveData and builds the item list. loadArguments must run first,
 * since it sets geoId, region and locationUtil, while subscription changes and device-location
 * events restart the chain.
 */
package app.weather.ui

import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.weather.CurrentLocationStore
import app.weather.feed.HomeItem
import app.weather.feed.HomeItemFactory
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.VolleyError
import com.jaldavia.app.ads.Ads
import com.jaldavia.app.api.LocationDataRequest
import com.jaldavia.app.api.MeteoBlockRequest
import com.jaldavia.app.api.SnowRequest
import com.jaldavia.app.api.WeatherDataRequest
import com.jaldavia.app.api.volley.GlobalRequestQueue
import com.jaldavia.app.location.JaldaViaLocation
import com.jaldavia.app.model.LocationData
import com.jaldavia.app.model.MeteoBlockResponse
import com.jaldavia.app.model.Snow
import logging.Logger
import nl.weerplaza.app.R
import subscription.SubscriptionManager
import subscription.SubscriptionManager.SubscriptionStateListener
import subscription.SubscriptionState

class WeatherViewModel(
        private val globalRequestQueue: RequestQueue = GlobalRequestQueue.get()
) : ViewModel(), SubscriptionStateListener {

    val itemsLiveData = MutableLiveData<List<HomeItem>>()
    val locationLiveData = MutableLiveData<LocationData>()
    val weatherDataLiveData = MutableLiveData<Map<String, String>>()
    /**
     * Set true when fetchLocation starts and cleared on publish or on a location, meteo block or
     * weather data error; a snow error does not clear it because the chain carries on.
     */
    val loadingLiveData = MutableLiveData<Boolean>(false)
    val meteoBlockLiveData = MutableLiveData<MeteoBlockResponse>()

    private var region = ""
    private var geoId: String? = null
    private var fetchedId: String? = null
    var location: JaldaViaLocation? = null
        private set
    var targetZone: Ads.TargetZone? = null
        private set
    var favorite: Boolean? = null
        private set

    private var connectionState: SubscriptionState? = null
    private var useCurrentLocation: Boolean = false
    private lateinit var locationUtil: CurrentLocationStore

    /**
     * Items are built with favorite, ad state and region as they are at publish time, and location
     * is rebuilt from the fetched geo rather than from the requested id.
     */
    private fun publishResults(data: LocationData, snow: Snow?, meteoBlockResponse: MeteoBlockResponse, weatherData: Map<String, String>) {
        loadingLiveData.value = false
        location = JaldaViaLocation(data.geo)
        weatherDataLiveData.value = weatherData
        locationLiveData.value = data
        meteoBlockLiveData.value = meteoBlockResponse
        itemsLiveData.value = HomeItemFactory.buildItems(data, snow, favorite, adsEnabled, region, meteoBlockResponse)
    }

    /**
     * The location data and snow result ride along in the callback closures, because the meteo
     * request itself takes neither.
     */
    private fun requestMeteoBlock(data: LocationData, snow: Snow?) {
        globalRequestQueue.add(MeteoBlockRequest(
                { meteoBlockResponse -> onMeteoBlockResponse(data, snow, meteoBlockResponse) },
                { volleyError -> onMeteoBlockError(volleyError) }
        ))
    }

    private fun onMeteoBlockResponse(data: LocationData, snow: Snow?, meteoBlockResponse: MeteoBlockResponse) {
        // Weather data is only fetched when ads are shown; otherwise the chain ends here with an
        // empty map.
        if (SubscriptionManager.hasAds()) {
            requestWeatherData(data, snow, meteoBlockResponse)
        } else {
            publishResults(data, snow, meteoBlockResponse, mapOf())
        }
    }

    private fun onMeteoBlockError(volleyError: VolleyError) {
        loadingLiveData.value = false
        Logger.error(volleyError, "Error fetching meteo block")
    }

    private fun requestSnow(data: LocationData) {
        globalRequestQueue.add(SnowRequest(
                this.geoId!!,
                { snow -> onSnowResponse(data, snow) },
                { volleyError -> onSnowError(data, volleyError) }
        ))
    }

    private fun onSnowResponse(data: LocationData, snow: Snow) {
        requestMeteoBlock(data, snow)
    }

    /**
     * A snow failure does not stop the chain: the meteo block is still requested with null snow,
     * so the screen still loads without snow data.
     */
    private fun onSnowError(data: LocationData, volleyError: VolleyError) {
        requestMeteoBlock(data, null)
        Logger.error(volleyError, "Error fetching snow data")
    }

    private fun requestWeatherData(data: LocationData, snow: Snow?, meteoBlockResponse: MeteoBlockResponse) {
        Logger.debug("REQUESTING ADS FOR ${data.geo.geoId}")
        globalRequestQueue.add(WeatherDataRequest(
                data.geo.geoId,
                {  weatherData -> onWeatherDataResponse(data, snow, meteoBlockResponse, weatherData) },
                { volleyError -> onWeatherDataError(data, snow, meteoBlockResponse, volleyError) }
        ))
    }

    private fun onWeatherDataResponse(data: LocationData, snow: Snow?, meteoBlockResponse: MeteoBlockResponse, weatherData: Map<String, String>) {
        publishResults(data, snow, meteoBlockResponse, weatherData)
    }

    /**
     * Failing weather data still publishes the screen, with an empty map in place of the weather
     * values.
     */
    private fun onWeatherDataError(data: LocationData, snow: Snow?, meteoBlockResponse: MeteoBlockResponse, volleyError: VolleyError) {
        loadingLiveData.value = false
        publishResults(data, snow, meteoBlockResponse, HashMap())
    }

    private fun onLocationResponse(data: LocationData) {
        // Only winter-sports locations take the extra snow step before the meteo block.
        if (data.isWinterSportsLocation()) {
            requestSnow(data)
        } else {
            requestMeteoBlock(data, null)
        }
    }

    private fun onLocationError(volleyError: VolleyError) {
        loadingLiveData.value = false
        Logger.error(volleyError, "Error fetching location data")
    }

    /**
     * A getter, so the subscription state is read fresh on each publish.
     */
    private val adsEnabled get() = SubscriptionManager.hasAds()

    fun loadArguments(arguments: Bundle, context: Context) {
        // The bundle must carry a targetZone, since the cast to a non-null type throws when the
        // key is missing.
        targetZone = arguments.getSerializable("targetZone") as Ads.TargetZone
        // Three states: a missing key gives null, distinct from an explicit false.
        favorite = if (arguments.containsKey("favorite")) arguments.getBoolean("favorite") else null

        geoId = arguments.getString("geoID")

        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // A missing preference, or a null from getString, gives an empty region.
        region = prefs.getString(context.getString(R.string.pref_key_region), "")?:""

        useCurrentLocation = arguments.getBoolean("useCurrentLocation", false)
        locationUtil = CurrentLocationStore(context)
    }

    fun register() {
        SubscriptionManager.addSubscriptionStateListener(this)
    }

    fun unregister() {
        SubscriptionManager.removeSubscriptionStateListener(this)
    }

    override fun onStateChanged(state: SubscriptionState) {
        // The first state received is only recorded; a refetch happens only when a later state
        // differs from the stored one, e.g. null to A does nothing, A to A does nothing, A to B
        // refetches.
        connectionState.apply {
            if (this != null && state != this)
                fetchLocation()
        }
        connectionState = state
    }

    fun onEventMainThread(location: JaldaViaLocation) {
        // Use the given device location unless the user chose a fixed location
        if (!locationUtil.isFixedLocationUsed && useCurrentLocation && location.id != this.geoId) {
            geoId = location.id
            fetchLocation()
        }
    }

    fun fetchLocation() {
        Logger.debug("fetch location for id $geoId")
        fetchedId = geoId

        loadingLiveData.value = true
        val id = geoId ?: return
        val request: Request<LocationData> = LocationDataRequest(
                id,
                { data -> onLocationResponse(data) },
                { volleyError -> onLocationError(volleyError) }
        )
        // Tagging with this view model lets its requests be matched on the shared queue, as
        // Volley's cancelAll(tag) does.
        request.setTag(this)
        globalRequestQueue.add(request)
    }

    companion object
}
