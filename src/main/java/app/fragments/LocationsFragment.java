/*
 * Shows the weather pages in a ViewPager2. Page 0 is the home location, which is either the
 * device's location or a fixed location. Pages 1 to n are the saved favorites read under the
 * "my_locations" key. updatePages rebuilds the adapter data from CurrentLocationStore in
 * onViewCreated and onStart. Swiping to a page writes the selected location back to the store, but
 * only while the fragment is resumed. onResume moves the pager back to the stored selection.
 * Results from the favorites editor (code 1000) or the place picker (code 0) store the chosen
 * location, move the alert subscriptions and refresh the widgets. Between onResume and onPause the
 * fragment is registered on EventBus to receive home location updates.
 */
package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import app.databinding.MyWeatherBinding;
import de.greenrobot.event.EventBus;
import app.location.LocationUpdates;
import logging.Logger;
import app.weather.AlertSubscriber;
import app.weather.AnalyticsTracker;
import app.weather.CurrentLocationStore;

import com.jaldavia.app.appwidget.WidgetUpdateService;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.services.fcm.PushNotificationsService;
import com.jaldavia.app.util.PermissionUtil;
import com.jaldavia.app.views.settings.EditFavoritesActivity;
import com.rd.PageIndicatorView;

import java.util.List;

import nl.weerplaza.app.R;

public class LocationsFragment extends Fragment {

    /**
     * Holds the selected, saved and fixed locations; it decides what page 0 shows and which page
     * is restored.
     */
    private CurrentLocationStore locationStore;
    /**
     * True when the fixed location is not in use, so page 0 follows the device; page selection and
     * EventBus updates both check it.
     */
    private boolean showCurrentLocation;
    private LocationPagerAdapter adapter;
    /**
     * Favorites list: the entry at index i is shown on page i + 1.
     */
    private AlertSubscriber savedLocations;
    private LocationManager locationManager;

    private MyWeatherBinding binding;
    private View addButton;
    private ViewPager2 pager;
    private PageIndicatorView pageIndicator;
    private TextView titleView;

    private void onAddFavoriteClick(View v) {
        openEditFavorites();
    }

    /**
     * Creates the adapter once for each view, then pushes the saved list, the home state, the
     * title and the page count. The title is set after the adapter data because
     * getTitleForPosition reads the adapter.
     */
    private void updatePages() {
        if (adapter == null) {
            adapter = new LocationPagerAdapter(this);
            pager.setAdapter(adapter);
        }

        adapter.setLocations(savedLocations.getAll());
        updateCurrentLocationState();
        setTitle(getTitleForPosition(pager.getCurrentItem()));

        pageIndicator.setCount(adapter.getItemCount());
    }

    private void setTitle(CharSequence title) {
        if (title == null) {
            // A null title, for example a home location without a name, is shown as empty text.
            title = "";
        }
        titleView.setText(title);
    }

    /**
     * Moves the splash, flash and warning subscriptions from oldPlaceId to the given location.
     * Either step is skipped when its argument is null. A push subscription update is requested in
     * every case.
     */
    private void updateNotifications(String oldPlaceId, JaldaViaLocation location) {
        // update the alert subscriptions
        AlertSubscriber splashAlerts = new AlertSubscriber(getActivity(), "splash");
        AlertSubscriber flashAlerts = new AlertSubscriber(getActivity(), "flash");
        AlertSubscriber warningAlerts = new AlertSubscriber(getActivity(), "warning");

        if (oldPlaceId != null) {
            splashAlerts.removeAndNotify(oldPlaceId, false);
            flashAlerts.removeAndNotify(oldPlaceId, false);
            warningAlerts.removeAndNotify(oldPlaceId, false);
        }

        if (location != null) {
            splashAlerts.addOrUpdate(location, false);
            flashAlerts.addOrUpdate(location, false);
            warningAlerts.addOrUpdate(location, false);
            // The adapter is null after onDestroyView, so the indicator is only touched while a
            // view exists.
            if (adapter != null) {
                pageIndicator.setCount(adapter.getItemCount());
                updateCurrentLocationState();
            }
        }

        PushNotificationsService.requestSubscriptionUpdate(getContext());
    }

    /**
     * Availability is refreshed first. The home page then shows the last saved device location
     * when the fixed location is off, otherwise the fixed location, or null if none is set.
     */
    private void updateCurrentLocationState() {
        updateLocationAvailability();
        showCurrentLocation = !locationStore.isFixedLocationUsed();
        adapter.setShowCurrentLocation(showCurrentLocation);

        adapter.setHomeLocation(showCurrentLocation ? locationStore.readSavedLocation() : locationStore.getFixedLocationOr(null));
    }

    private void openEditFavorites() {
        // The request code 1000 is matched in onActivityResult.
        startActivityForResult(new Intent(getActivity(), EditFavoritesActivity.class), 1000);
    }

    /**
     * Maps the stored selection to a page index. It returns 0 when there is no selection, when the
     * selection is the current location, or when its id is not in the saved list. Otherwise it
     * returns the list index plus one; a match at i = 2 gives page 3.
     */
    private int findSelectedIndex() {
        JaldaViaLocation selected = locationStore.readSelectedLocation();
        if (selected != null && !selected.id.equals(JaldaViaLocation.CURRENT_LOCATION.id)) {
            List<JaldaViaLocation> locations = this.savedLocations.getAll();
            for (int i = 0, l = locations.size(); i < l; i++) {
                if (locations.get(i).id.equals(selected.id))
                    return i + 1;
            }
        }
        return 0;
    }

    private boolean updateLocationAvailability() {
        boolean available = false;
        try {
            // Needs both the location permission and an enabled network provider; if either is
            // missing, the location is reported unavailable.
            available = PermissionUtil.hasLocationPermission(getContext()) &&
                    locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            adapter.setLocationAvailable(available);
        } catch (Exception e) {
            // keep the value determined so far
        }
        return available;
    }

    private void selectPage(int position) {
        // Passing false jumps straight to the page without the scroll animation.
        pager.setCurrentItem(position, false);
    }

    public void refreshTitle() {
        setTitle(getTitleForPosition(pager.getCurrentItem()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both request codes are handled the same way, except that code 0 also sets the fixed
        // location; cancelled results are ignored.
        if ((requestCode == 1000 || requestCode == 0) && resultCode == Activity.RESULT_OK) {
            adapter.setEditing(false);
            JaldaViaLocation selected = data.getParcelableExtra("location");
            if (selected != null) {
                if (requestCode == 0) {
                    // A place picked on the "location not available" page becomes the fixed
                    // location, as in Settings; onStart has already run, so the pages are updated.
                    locationStore.setFixedLocation(selected);
                    locationStore.setUseFixedLocation(true);
                    updatePages();
                }
                Logger.d("Set selected location in onActivityResult to " + selected.name);
                locationStore.setSelectedLocation(selected);
                // The literal id "current" is removed from the three alert lists before the chosen
                // location is added.
                updateNotifications("current", selected);
                // Widgets are refreshed so that they show the newly selected location.
                WidgetUpdateService.start(getActivity());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched once here; updateLocationAvailability checks its network provider.
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        locationStore = new CurrentLocationStore(requireContext());
        // The same store class as the alert lists, keyed by "my_locations" to hold the favorites.
        savedLocations = new AlertSubscriber(getActivity(), "my_locations");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.my_weather, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = MyWeatherBinding.inflate(inflater, container, false);

        pager = binding.pager;
        addButton = binding.actionBar;
        pageIndicator = binding.pageIndicator;
        titleView = binding.myWeatherTitle;

        // Title and indicator follow every page change, including the jumps made in onViewCreated
        // and onResume, but the selection is stored only while resumed.
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                setTitle(getTitleForPosition(position));
                pageIndicator.setSelection(position);

                if (!resumed)
                    return; // don't change selection unless resumed

                JaldaViaLocation location = null;
                // Page 0 stands for the current location only when the home page follows the
                // device and location is available; otherwise the last saved device location is
                // used.
                if (position == 0) {
                    if (showCurrentLocation && adapter.isLocationAvailable()) {
                        location = JaldaViaLocation.CURRENT_LOCATION;
                    } else {
                        location = locationStore.readSavedLocation();
                    }
                } else {
                    if (!adapter.getLocations().isEmpty()) {
                        // Page n maps to favorites index n - 1, so page 2 gives index 1.
                        location = adapter.getLocations().get(position - 1);
                    }
                }
                // A location without an id, or a change arriving while detached, is not stored.
                if (isAdded() && location != null && location.id != null) {
                    locationStore.setSelectedLocation(location);
                }
            }
        });

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
        // The adapter belongs to this view's pager: a new view gets a new adapter in updatePages.
        adapter = null;
    }

    public void onEventMainThread(JaldaViaLocation location) {
        // EventBus delivers these only between onResume and onPause; a fixed home location is not
        // replaced by device updates.
        if (pager.getAdapter() != null && isAdded() && showCurrentLocation) {
            adapter.setHomeLocation(location);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_search) {
            openEditFavorites();
            return true;
        }
        return false;
    }

    /**
     * Set true in onResume and false in onPause; the page callback reads it to decide whether to
     * store the selection.
     */
    private boolean resumed = false;

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        // This balances the register call in onResume, so events stop while paused.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        EventBus.getDefault().register(this);

        // make sure the view pager is correctly setup
        if (pager.getAdapter() != null) {
            int selectedIndex = findSelectedIndex();
            int count = pager.getAdapter().getItemCount();
            // Caps the stored index at the item count; for example, selected 3 with 5 items stays
            // 3.
            int index = Math.min(selectedIndex, count);

            if (pager.getCurrentItem() != index) {
                // The jump is posted to run after the current layout pass; by then resumed is
                // true, so the callback stores that page again.
                pager.post(() -> selectPage(index));
            }
        }

        AnalyticsTracker.INSTANCE.trackScreenView(LocationsFragment.class.getSimpleName(), "/");
    }

    @Override
    public void onStart() {
        super.onStart();

        // Rebuilding on each start lets edits made while stopped, such as in the favorites editor,
        // show up on return.
        updatePages();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Device location updates are stopped whenever the fragment stops being visible.
        LocationUpdates.stop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fills the pager first, then jumps to the stored selection; the fragment is not yet
        // resumed, so this jump is not written back.
        updatePages();
        pager.setCurrentItem(findSelectedIndex());
        addButton.setOnClickListener(this::onAddFavoriteClick);
    }

    /**
     * Page 0 shows the home location's name when it is fixed, otherwise the current-location
     * string; other pages take their titles from the adapter, which must already exist.
     */
    public CharSequence getTitleForPosition(int position) {
        if (position == 0) {
            if ((!adapter.isShowingCurrentLocation())) {
                return adapter.getHomeLocation().name;
            }
            return getString(R.string.current_location);
        } else {
            return adapter.getTitle(requireContext(), position);
        }
    }
}
