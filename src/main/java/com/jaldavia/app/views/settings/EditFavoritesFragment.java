/*
 * Shows the current location and the saved favorites in a RecyclerView backed by FavoritesAdapter,
 * with a search view whose suggestions add new locations. Taps and suggestion clicks go to the
 * host activity through OnLocationSelectedListener, so the host must implement it. The
 * current-location row is refreshed from LocationLiveData, which triggers a nearby search whose
 * result is passed to onEvent, and also from EventBus events while the fragment is resumed.
 * Removing a favorite, by swipe or by the row's own action, resets a saved current location that
 * matches it and removes it from four alert lists.
 */
package com.jaldavia.app.views.settings;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldavia.app.api.LocationByLatLonSearchRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.views.base.AdFragment;
import com.jaldavia.app.views.base.BaseActivity;

import app.databinding.FragmentFavoriteEditBinding;
import app.databinding.LocationItemBinding;

import app.location.LocationLiveData;

import app.weather.AlertSubscriber;
import app.weather.CurrentLocationStore;
import app.weather.ItemClickSupport;

import java.util.Iterator;
import java.util.List;

import nl.weerplaza.app.R;

import de.greenrobot.event.EventBus;

public class EditFavoritesFragment extends AdFragment {
    private FragmentFavoriteEditBinding binding;

    private FavoritesAdapter adapter;
    /**
     * The "my_locations" list: it feeds populateList and is the first list removeLocation removes
     * from.
     */
    private AlertSubscriber locations;
    private CurrentLocationStore settingsStore;

    /**
     * Read from the arguments in onCreate; controls whether favorite rows can be swiped away.
     */
    boolean allowDeletion;

    /**
     * Builds a fresh adapter each call; the current-location row starts empty until
     * replaceCurrentLocation fills it.
     */
    private void populateList() {
        List<JaldaViaLocation> items = locations.getAll();

        // Make sure current location does not appear in list
        Iterator<JaldaViaLocation> iterator = items.iterator();
        // Removing through the iterator avoids ConcurrentModificationException; every entry whose
        // id is "current" is dropped, not just the first.
        while (iterator.hasNext()) {
            JaldaViaLocation location = iterator.next();
            if ("current".equals(location.id)) {
                iterator.remove();
            }
        }

        // Row action callback: the location comes from the row and the position is the holder's
        // adapter position at click time.
        adapter = new FavoritesAdapter(items, (location, position) -> {
            removeLocation(location);
            ((FavoritesAdapter) binding.recyclerList.getAdapter()).removeItem(position);
        });

        binding.recyclerList.setAdapter(adapter);
    }

    /**
     * Search results reuse the EventBus handler, so both sources update the current-location row
     * the same way.
     */
    private void onLocationFound(JaldaViaLocation location) {
        onEvent(location);
    }

    private void searchNearbyLocations(Location location) {
        // A missing fix is ignored, so the current-location row keeps its previous value.
        if (location == null) return;

        // Success goes to onLocationFound; failures go to FavoritesErrorListener, which takes no
        // action.
        final LocationByLatLonSearchRequest request = new LocationByLatLonSearchRequest(location,
                this::onLocationFound, new FavoritesErrorListener(this));
        GlobalRequestQueue.get().add(request);
    }

    /**
     * The flag travels in the arguments Bundle so it survives fragment recreation; readArguments
     * throws if it is absent.
     */
    public static EditFavoritesFragment newInstance(final boolean allowDeletion) {
        EditFavoritesFragment editFavoritesFragment = new EditFavoritesFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("allowDeletion", allowDeletion);
        editFavoritesFragment.setArguments(arguments);
        return editFavoritesFragment;
    }

    /**
     * Casts the host activity, so a host that does not implement the listener fails with
     * ClassCastException.
     */
    private void notifySelected(
            @NonNull JaldaViaLocation location,
            final boolean isCurrent,
            final boolean isNewLocation
    ) {
        ((OnLocationSelectedListener)getActivity())
                .onLocationSelected(location, isCurrent, isNewLocation);
    }

    /**
     * Order matters: the saved current location is compared before removal, and if it is the
     * removed one it falls back to CURRENT_LOCATION. The location is then removed from four lists;
     * only the last call passes true.
     */
    private void removeLocation(JaldaViaLocation location) {
        final JaldaViaLocation currentLocation =
                settingsStore.readSavedLocation();
        if (currentLocation != null && currentLocation.id.equals(location.id)) {
            settingsStore.setSavedLocation(
                    JaldaViaLocation.CURRENT_LOCATION);
        }
        locations.removeAndNotify(location.id, false);

        new AlertSubscriber(getActivity(), "flash").removeAndNotify(location.id, false);
        new AlertSubscriber(getActivity(), "warning").removeAndNotify(location.id, false);
        new AlertSubscriber(getActivity(), "splash").removeAndNotify(location.id, true);
    }

    /**
     * Opens the search field expanded and focused, so typing can start at once.
     */
    public void setUpSearchView() {
        final SearchView searchView = binding.searchView;

        searchView.setIconifiedByDefault(false);
        searchView.setFocusable(true);
        searchView.setIconified(false);
        searchView.requestFocus();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Stop the default search behavior
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves query changes to the SearchView, which drives the
                // suggestion lookup.
                return false;
            }
        });

        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(final int position) {
                // The cursor values read here are not kept; returning false leaves selection
                // handling to the SearchView.
                final Cursor cursor = (Cursor) searchView.getSuggestionsAdapter().getItem(position);
                cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1));
                cursor.getInt(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID));

                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // Builds a complete location from the suggestion cursor; getColumnIndexOrThrow
                // throws IllegalArgumentException if a provider row lacks any of these columns.
                final Cursor cursor = (Cursor) searchView.getSuggestionsAdapter().getItem(position);
                final String name = cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1));

                final String id = cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID));
                final String countryCode = cursor.getString(cursor.getColumnIndexOrThrow("countryCode"));
                final String warningId = cursor.getString(cursor.getColumnIndexOrThrow("warningIdentifier"));
                final double latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
                final double longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));

                final JaldaViaLocation addedLocation = new JaldaViaLocation();

                addedLocation.id = id;
                addedLocation.name = name;
                addedLocation.countryCode = countryCode;
                addedLocation.latitude = latitude;
                addedLocation.longitude = longitude;
                addedLocation.warningId = warningId;

                // A new location should be added
                notifySelected(addedLocation, false, true);
                // Returning true consumes the click, so the SearchView does not launch its default
                // suggestion intent.
                return true;
            }
        });

        // Suggestions come from the searchable configuration of EditFavoritesActivity
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(getActivity(), EditFavoritesActivity.class)));
        searchView.setQueryHint(getString(R.string.search_hint));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(getArguments());
        // Both stores are created here, before onViewCreated, so populateList and removeLocation
        // can use them.
        locations = new AlertSubscriber(getActivity(), "my_locations");
        settingsStore = new CurrentLocationStore(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned root to the
        // container.
        binding = FragmentFavoriteEditBinding.inflate(inflater);

        FragmentActivity activity = getActivity();
        // LocationLiveData needs a BaseActivity, so other hosts never get automatic
        // current-location updates.
        if (activity instanceof BaseActivity) {
            observeCurrentLocation(activity);
        }

        // search_src_text is the EditText inside the AppCompat SearchView; recolouring it is the
        // only way to style the typed text and hint here.
        final EditText searchEditText = binding.searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.black));
        searchEditText.setHintTextColor(getResources().getColor(R.color.hint_color));

        return binding.getRoot();
    }

    /**
     * Also the EventBus subscriber method; it relies on adapter having been created by
     * populateList.
     */
    public void onEvent(JaldaViaLocation location) {
        // Current location has been updated
        adapter.replaceCurrentLocation(location);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Events are only received between onResume and onPause, when the adapter already exists.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpSearchView();

        // Swipe-to-delete behaviour; dragging is disabled.
        final ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // Resets binding variable 10, which onSelectedChanged sets to true, once the swipe
                // or drag interaction ends.
                DataBindingUtil.getBinding(viewHolder.itemView).setVariable(10, Boolean.FALSE);
            }

            @Override
            public int getMovementFlags(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
                // Only favorite rows can be swiped, only toward the END edge, and only when
                // deletion is allowed; headers, the hint and the current-location row never move.
                if (allowDeletion && viewHolder.getItemViewType() == FavoritesAdapter.TYPE_LOCATION) {
                    return makeMovementFlags(0, ItemTouchHelper.END);
                } else {
                    return makeMovementFlags(0, 0);
                }
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                  RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                // viewHolder is null when the selection ends, so the flag is only set when a row
                // becomes active.
                if (viewHolder != null) {
                    DataBindingUtil.getBinding(viewHolder.itemView).setVariable(10, Boolean.TRUE);
                }
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, final int direction) {
                final FavoritesAdapter adapter = (FavoritesAdapter) binding.recyclerList.getAdapter();
                // The location is read before removeItem, because removal shifts later positions
                // and could insert the hint row.
                removeLocation(adapter.getLocation(viewHolder.getAdapterPosition()));
                adapter.removeItem(viewHolder.getAdapterPosition());
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                    float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // While swiping, only the title view slides; the row itself stays in place. Other
                // action states use the default drawing.
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    ((LocationItemBinding)DataBindingUtil.getBinding(viewHolder.itemView)).title.setTranslationX(dX);
                } else {
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
            }
        };

        final ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(binding.recyclerList);

        // Dividers appear only under favorite rows.
        binding.recyclerList.addItemDecoration(new DividerItemDecoration(
                getContext(), FavoritesAdapter.TYPE_LOCATION));

        // Must be a LinearLayoutManager, because DividerItemDecoration casts to it when drawing.
        binding.recyclerList.setLayoutManager(new LinearLayoutManager(getContext()));
        // populateList creates the adapter, so it has to run before replaceCurrentLocation uses
        // it.
        populateList();

        // Fills the current-location row from the stored value, before any live location arrives.
        adapter.replaceCurrentLocation(
                CurrentLocationStore.getSavedLocation(getContext()));

        ItemClickSupport.get(binding.recyclerList)
                .setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // Header and hint rows fall through both branches and ignore taps.
                if (adapter.getItemViewType(position) == FavoritesAdapter.TYPE_LOCATION) {
                    JaldaViaLocation location = adapter.getLocation(position);
                    notifySelected(location, false, false);
                } else if (adapter.getItemViewType(position) == FavoritesAdapter.TYPE_CURRENT_LOCATION) {
                    JaldaViaLocation location = adapter.getCurrentLocation();
                    // The current-location row can hold null before a location is known; tapping
                    // it then does nothing.
                    if (location != null) {
                        notifySelected(location, true, false);
                    }
                }
            }
        });
    }

    /**
     * The observer is tied to the activity's lifecycle, and each non-null location starts a new
     * nearby-location request.
     */
    protected void observeCurrentLocation(FragmentActivity activity) {
        new LocationLiveData((BaseActivity) activity)
                .observe(activity, location -> searchNearbyLocations(location));
    }

    /**
     * Fails fast when the fragment was created without newInstance, since allowDeletion has no
     * safe default here.
     */
    void readArguments(Bundle arguments) {
        if (arguments == null) {
            throw new IllegalStateException("No arguments set");
        }
        if (!arguments.containsKey("allowDeletion")) {
            throw new IllegalStateException("required argument allowDeletion is not set");
        }
        allowDeletion = arguments.getBoolean("allowDeletion");
    }


    /**
     * Callback the host activity must implement; isCurrent marks the current-location row and
     * isNewLocation a suggestion that was just picked.
     */
    public interface OnLocationSelectedListener {
        void onLocationSelected(@NonNull JaldaViaLocation location,
                                boolean isCurrent, boolean isNewLocation);
    }
}
