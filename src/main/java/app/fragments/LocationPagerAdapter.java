package app.fragments;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.jaldavia.app.ads.Ads;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.views.localweather.LocalWeatherFragment;

import java.util.ArrayList;
import java.util.List;

import nl.weerplaza.app.R;

/**
 * The "my weather" pages: page 0 is the home page (the device's location, or the fixed place), then one page per
 * favourite; without favourites an "add a favourite" page follows the home page. Page 0 asks for location or a
 * place while the device's location is shown but not available.
 */
public class LocationPagerAdapter extends FragmentStateAdapter {
    private List<JaldaViaLocation> locations = new ArrayList<>();
    private JaldaViaLocation homeLocation;
    private boolean showCurrentLocation;
    private boolean locationAvailable;
    private boolean editing;

    public LocationPagerAdapter(@NonNull Fragment fragment) {
        super(fragment);
    }

    public void setLocations(List<JaldaViaLocation> locations) {
        this.locations = new ArrayList<>(locations);
        notifyDataSetChanged();
    }

    public List<JaldaViaLocation> getLocations() {
        return locations;
    }

    public void setShowCurrentLocation(boolean showCurrentLocation) {
        this.showCurrentLocation = showCurrentLocation;
        notifyDataSetChanged();
    }

    public boolean isShowingCurrentLocation() {
        return showCurrentLocation;
    }

    public void setHomeLocation(JaldaViaLocation homeLocation) {
        this.homeLocation = homeLocation;
        notifyDataSetChanged();
    }

    public JaldaViaLocation getHomeLocation() {
        return homeLocation;
    }

    public void setLocationAvailable(boolean locationAvailable) {
        this.locationAvailable = locationAvailable;
        notifyDataSetChanged();
    }

    public boolean isLocationAvailable() {
        return locationAvailable;
    }

    /** While the favourites are being edited the "add a favourite" page is left out. */
    public void setEditing(boolean editing) {
        this.editing = editing;
        notifyDataSetChanged();
    }

    private boolean showsAddPage() {
        return locations.isEmpty() && !editing;
    }

    private boolean showsPicker() {
        return showCurrentLocation && !locationAvailable;
    }

    @Override
    public int getItemCount() {
        return 1 + (showsAddPage() ? 1 : locations.size());
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        if (position == 0) {
            if (showsPicker()) {
                return new LocationPickerFragment();
            }
            return LocalWeatherFragment.Companion.newInstance(Ads.TargetZone.WEERPLAZA_HOME,
                    homeLocation != null ? homeLocation.id : null, showCurrentLocation, null);
        }
        if (showsAddPage()) {
            return new AddFavoriteFragment();
        }
        return LocalWeatherFragment.Companion.newInstance(Ads.TargetZone.WEERPLAZA_HOME, locations.get(position - 1).id, false, null);
    }

    /** A page's id names what it shows, so a page is made again when its place or kind changes. */
    @Override
    public long getItemId(int position) {
        String key;
        if (position == 0) {
            key = showsPicker() ? "picker" : "home:" + showCurrentLocation + ":" + (homeLocation != null ? homeLocation.id : null);
        } else {
            key = showsAddPage() ? "add" : "favorite:" + locations.get(position - 1).id;
        }
        return key.hashCode() & 0xffffffffL;
    }

    @Override
    public boolean containsItem(long itemId) {
        for (int i = 0; i < getItemCount(); i++) {
            if (getItemId(i) == itemId) return true;
        }
        return false;
    }

    public CharSequence getTitle(Context context, int position) {
        if (showsAddPage()) {
            return context.getString(R.string.add_favorite_title);
        }
        return locations.get(position - 1).name;
    }
}
