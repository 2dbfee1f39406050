/*
 * Shows weather for one location as a pull-to-refresh list backed by a WeatherViewModel that is
 * filled from the arguments built in newInstance. onCreateView connects the swipe spinner and the
 * list adapter to the view model's LiveData, starts a location fetch, and registers the view model
 * on the default EventBus until onDestroyView. The view model's own register and unregister calls
 * follow onResume and onPause. The adapter gets callbacks that open map screens, ad-supported web
 * pages or the subscription screen, and that pass favorite toggles to the host activity.
 */
package com.jaldavia.app.views.localweather

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jaldavia.app.ads.Ads
import com.jaldavia.app.location.JaldaViaLocation
import com.jaldavia.app.model.Geo
import com.jaldavia.app.views.base.AdFragment
import com.jaldavia.app.views.maps.GoogleMapsFlashActivity
import com.jaldavia.app.views.splash.GoogleMapsSplashActivity
import com.jaldavia.app.views.subscriptions.SubscribeActivity
import com.jaldavia.app.views.webview.NativeAdsWebViewActivity
import app.fragments.LocationsFragment
import app.weather.ui.FavoriteContract
import app.weather.ui.HomeListAdapter
import app.weather.ui.WeatherViewModel
import nl.weerplaza.app.R
import de.greenrobot.event.EventBus

class LocalWeatherFragment : AdFragment() {
    private val viewModel: WeatherViewModel by viewModels()

    private lateinit var recyclerView: RecyclerView

    override fun onCreate(
        savedInstanceState: Bundle?,
    ) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate so the view model holds its arguments before onCreateView reads
        // targetZone and favorite; requireArguments throws if the fragment was created with no
        // arguments bundle.
        viewModel.loadArguments(requireArguments(), requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view =
            inflater.inflate(
                R.layout.fragment_location_weather,
                container,
                false,
            )

        recyclerView = view.findViewById(R.id.location_recyclerview)
        val swipeContainer =
            view.findViewById<SwipeRefreshLayout>(R.id.swipe_container).apply {
                // A pull-to-refresh starts a new location fetch, and the spinner state then comes
                // back through loadingLiveData.
                setOnRefreshListener {
                    viewModel.fetchLocation()
                }
            }
        viewModel.loadingLiveData.observe(viewLifecycleOwner) {
            swipeContainer.isRefreshing = it
        }

        // The !! on targetZone throws if loadArguments left it null.
        val adapter =
            HomeListAdapter(
                requireContext(),
                adData,
                viewModel.favorite,
                viewModel.targetZone!!,
                ::openSplashActivity,
                ::openFlashActivity,
                ::openWarningActivity,
                ::openClimateActivity,
                ::openWinterSportActivity,
                ::openMeteoActivity,
                ::handleFavoriteToggled,
                ::openSubscribeActivity,
            )
        // On each items emission the adapter also receives the current location, meteo block and
        // weather data values, and each !! throws if that LiveData holds no value yet. The view
        // model must therefore set all three before it posts items. The parent's title is
        // refreshed only when this fragment is nested in a LocationsFragment.
        viewModel.itemsLiveData.observe(viewLifecycleOwner) { items ->
            adapter.updateItems(
                items,
                viewModel.locationLiveData.value!!,
                viewModel.meteoBlockLiveData.value!!,
                viewModel.weatherDataLiveData.value!!,
            )
            (parentFragment as? LocationsFragment)?.refreshTitle()
        }
        // With no item animator, changes from updateItems are drawn without change animations.
        recyclerView.itemAnimator = null
        recyclerView.layoutManager = LinearLayoutManager(requireContext())

        // The fetch starts only after both observers are attached, so its loading and items
        // emissions reach this view.
        viewModel.fetchLocation()

        // This is paired with the unregister in onDestroyView. A view that is recreated from the
        // back stack therefore registers the view model again only after the earlier registration
        // has been removed.
        EventBus.getDefault().register(viewModel)

        recyclerView.adapter = adapter

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(viewModel)
    }

    /**
     * The climate page URL embeds geo.geoId, and the title is formatted from geo.name.
     */
    private fun openClimateActivity(geo: Geo) {
        requireContext().startActivity(
            Intent(context, NativeAdsWebViewActivity::class.java)
                .putExtra("title", getString(R.string.local_climate_title, geo.name))
                .putExtra("url", "https://webapp.forecast.example/wereldweer/europa/land/stad/${geo.geoId}/klimaat/temperatuur/")
                .putExtra("target_zone", Ads.TargetZone.WEERPLAZA_OTHER as Parcelable),
        )
    }

    private fun openFlashActivity(location: JaldaViaLocation) {
        requireContext().startActivity(
            Intent(requireContext(), GoogleMapsFlashActivity::class.java).putExtra("location", location),
        )
    }

    private fun openMeteoActivity() {
        requireContext().startActivity(
            Intent(requireContext(), NativeAdsWebViewActivity::class.java)
                .putExtra("title", "Weerbericht")
                .putExtra("url", "https://webapp.forecast.example/weerbericht/")
                .putExtra("target_zone", Ads.TargetZone.WEERPLAZA_OTHER as Parcelable),
        )
    }

    private fun openSplashActivity(location: JaldaViaLocation) {
        requireContext().startActivity(
            Intent(requireContext(), GoogleMapsSplashActivity::class.java).putExtra("location", location),
        )
    }

    private fun openSubscribeActivity() {
        requireContext().startActivity(Intent(requireContext(), SubscribeActivity::class.java))
    }

    /**
     * The geoId is placed unencoded into the query string.
     */
    private fun openWarningActivity(geoId: String) {
        requireContext().startActivity(
            Intent(requireContext(), NativeAdsWebViewActivity::class.java)
                .putExtra("title", "Waarschuwing")
                .putExtra("url", "https://webapp.forecast.example/waarschuwing/?geoid=$geoId")
                .putExtra("target_zone", Ads.TargetZone.WEERPLAZA_OTHER as Parcelable),
        )
    }

    /**
     * The placeId is appended unencoded as the last path segment, and the caller's title is passed
     * through unchanged.
     */
    private fun openWinterSportActivity(
        title: String,
        placeId: String,
    ) {
        requireContext().startActivity(
            Intent(requireContext(), NativeAdsWebViewActivity::class.java)
                .putExtra("title", title)
                .putExtra("url", "https://webapp.forecast.example/wintersport/land/plaats/$placeId")
                .putExtra("target_zone", Ads.TargetZone.WEERPLAZA_OTHER as Parcelable),
        )
    }

    /**
     * The cast throws ClassCastException unless the host activity implements FavoriteContract.
     */
    private fun handleFavoriteToggled(favorite: Boolean) {
        (requireActivity() as FavoriteContract).onFavoriteChanged(favorite, viewModel.location)
    }

    /**
     * This is separate from the EventBus registration and is tied to the foreground lifecycle, so
     * it is undone on every pause.
     */
    override fun onPause() {
        super.onPause()
        viewModel.unregister()
    }

    override fun onResume() {
        super.onResume()
        viewModel.register()
    }

    companion object {
        /**
         * The favorite key is added only when favorite is non-null, so a missing key means none
         * was given. For example, newInstance(zone, null, true) stores targetZone, geoID as null
         * and useCurrentLocation true, with no favorite key.
         */
        fun newInstance(
            targetZone: Ads.TargetZone,
            geoId: String?,
            useCurrentLocation: Boolean,
            favorite: Boolean? = null,
        ): LocalWeatherFragment {
            val fragment = LocalWeatherFragment()
            val arguments =
                bundleOf(
                    "targetZone" to targetZone,
                    "geoID" to geoId,
                    "useCurrentLocation" to useCurrentLocation,
                )
            if (favorite != null) {
                arguments.putBoolean("favorite", favorite)
            }
            fragment.arguments = arguments
            return fragment
        }
    }
}
