/*
 * Persists three location slots in the locations SharedPreferences file: a fixed location with a
 * flag for using it, a saved location, and a selected location that also keeps a zoom level and a
 * country-or-continent flag. Each slot is read back as a new location object, or as null or a
 * default when its geo id key is missing. Location data for the selected place is fetched through
 * the shared Volley queue and kept in a static field, so every instance sees the last response.
 * Constructing a store while that field is empty starts a fetch for the stored selection.
 */
package app.weather;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.util.Pair;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jaldavia.app.api.LocationDataRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.LocationData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CurrentLocationStore {
    private final Context context;
    private final SharedPreferences prefs;
    private static JaldaViaLocation cachedLocation;
    /**
     * Shared by all instances. It is written only by a successful fetch response and is never
     * cleared here.
     */
    private static LocationData cachedLocationData;
    private boolean locationUnchanged;

    public CurrentLocationStore(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences("locations", Context.MODE_PRIVATE);

        // The static helpers below also construct a store, so each of them can start a fetch while
        // no data has arrived. Several calls before the first response each queue their own
        // request.
        if (cachedLocationData == null) {
            JaldaViaLocation selectedLocation = readSelectedLocation();

            if (selectedLocation != null) {
                fetchLocationData(selectedLocation);
            }
        }
    }

    /**
     * Sorts every available locale by its country name in the default locale, then keeps the first
     * locale for each distinct non-blank name. Language-only locales have a blank country and are
     * dropped. When two locales share one country name, only the one that comes first is kept. The
     * two lists are parallel: index i of the names matches index i of the codes.
     */
    public static Pair<List<String>, List<String>> getAvailableCountries() {
        Locale[] locales = Locale.getAvailableLocales();

        Arrays.sort(locales, new Comparator<Locale>() {
            @Override
            public int compare(Locale locale1, Locale locale2) {
                return locale1.getDisplayCountry().compareTo(locale2.getDisplayCountry());
            }
        });

        List<String> countries = new ArrayList<>();
        List<String> countryCodes = new ArrayList<>();
        for (Locale locale : locales) {
            String country = locale.getDisplayCountry();
            String cc = locale.getCountry();
            if (country.trim().length() > 0 && !countries.contains(country)) {
                countries.add(country);
                countryCodes.add(cc);
            }
        }

        return new Pair<>(countries, countryCodes);
    }

    public static JaldaViaLocation getCachedLocation() {
        return cachedLocation;
    }

    public static JaldaViaLocation resolveFixedLocation(Context context, JaldaViaLocation defaultLocation) {
        return new CurrentLocationStore(context).getFixedLocationOr(defaultLocation);
    }

    public static JaldaViaLocation getSavedLocation(Context context) {
        return new CurrentLocationStore(context).readSavedLocation();
    }

    public static LocationData getCachedLocationData() {
        return cachedLocationData;
    }

    /**
     * The id current is skipped. The call returns at once, and the static cache changes only when
     * a response arrives.
     */
    private void fetchLocationData(JaldaViaLocation location) {
        if (location.id.equals("current")) {
            return;
        }

        LocationDataRequest request = new LocationDataRequest(location.id, new Response.Listener<LocationData>() {
            @Override
            public void onResponse(LocationData locationData) {
                cachedLocationData = locationData;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are ignored; the cached data stays as it was.
            }
        });
        GlobalRequestQueue.get().add(request);
    }

    /**
     * Builds the object from the fixed_ keys and returns defaultValue only when fixed_geoid is
     * missing. Coordinates are stored as text and read as 0.0 when absent.
     */
    public JaldaViaLocation getFixedLocationOr(JaldaViaLocation defaultValue) {
        JaldaViaLocation fixedLoc = new JaldaViaLocation();
        fixedLoc.id = prefs.getString("fixed_geoid", null);
        fixedLoc.name = prefs.getString("fixed_name", null);
        fixedLoc.latitude = Double.parseDouble(prefs.getString("fixed_lat", "0"));
        fixedLoc.longitude = Double.parseDouble(prefs.getString("fixed_lon", "0"));

        if (fixedLoc.id == null)
            return defaultValue;
        return fixedLoc;
    }

    public JaldaViaLocation readSavedLocation() {
        JaldaViaLocation loc = new JaldaViaLocation();
        loc.id = prefs.getString("geoid", null);
        loc.name = prefs.getString("name", null);
        loc.latitude = Double.parseDouble(prefs.getString("lat", "0"));
        loc.longitude = Double.parseDouble(prefs.getString("lon", "0"));
        loc.countryCode = prefs.getString("cc", null);
        loc.warningId = prefs.getString("warningId", null);

        if (loc.id == null)
            return null;
        return loc;
    }

    public JaldaViaLocation readSelectedLocation() {
        JaldaViaLocation selectedLocation = new JaldaViaLocation();
        selectedLocation.id = prefs.getString("selected_geoid", null);
        selectedLocation.name = prefs.getString("selected_name", null);
        selectedLocation.latitude = Double.parseDouble(prefs.getString("selected_lat", "0"));
        selectedLocation.longitude = Double.parseDouble(prefs.getString("selected_lon", "0"));
        selectedLocation.countryCode = prefs.getString("selected_country_code", null);
        selectedLocation.zoomLevel = prefs.getFloat("zoom_level", 0);
        selectedLocation.isCountryOrContinent = prefs.getBoolean("is_country_or_continent", false);

        if (selectedLocation.id == null) {
            return null;
        }

        return selectedLocation;
    }

    /**
     * True only when the flag is on and a fixed geo id is stored. Passing null as the default
     * makes the second check mean exactly that.
     */
    public boolean isFixedLocationUsed() {
        return prefs.getBoolean("use_fixed_location", false) && getFixedLocationOr(null) != null;
    }

    /**
     * A null location turns the flag off and keeps the stored fixed fields. Otherwise the fields
     * are written synchronously but the flag is left as it was, so setUseFixedLocation(true) is
     * still needed to use them.
     */
    public boolean setFixedLocation(JaldaViaLocation loc) {
        if (loc == null)
            return setUseFixedLocation(false);

        return prefs.edit()
                .putString("fixed_name", loc.name)
                .putString("fixed_geoid", loc.id)
                .putString("fixed_lat", String.valueOf(loc.latitude))
                .putString("fixed_lon", String.valueOf(loc.longitude))
                .commit();
    }

    public boolean setSavedLocation(JaldaViaLocation loc) {
        // Remembered for isLocationUnchanged: the new place has the geo id already saved.
        locationUnchanged = loc.id != null && loc.id.equals(prefs.getString("geoid", null));
        return prefs.edit()
                .putString("name", loc.name)
                .putString("geoid", loc.id)
                .putString("lat", String.valueOf(loc.latitude))
                .putString("lon", String.valueOf(loc.longitude))
                .putString("cc", loc.countryCode)
                .putString("warningId", loc.warningId)
                .commit();
    }

    /**
     * Whether this store's last setSavedLocation kept the place (same geo id) that was saved before.
     */
    public boolean isLocationUnchanged() {
        return locationUnchanged;
    }

    /**
     * A null location changes nothing and reports success. loc.id must not be null, since it is
     * compared before anything is written. A fetch starts only when no data is cached or the
     * cached geo id differs, and it is queued before the new selection is committed.
     */
    public boolean setSelectedLocation(JaldaViaLocation loc) {
        if (loc == null) {
            return true;
        }

        if (cachedLocationData == null || !loc.id.equals(cachedLocationData.geo.geoId)) {
            fetchLocationData(loc);
        }

        return prefs.edit()
                .putString("selected_name", loc.name)
                .putString("selected_geoid", loc.id)
                .putString("selected_lat", String.valueOf(loc.latitude))
                .putString("selected_lon", String.valueOf(loc.longitude))
                .putString("selected_country_code", loc.countryCode)
                .putFloat("zoom_level", loc.zoomLevel)
                .putBoolean("is_country_or_continent", loc.isCountryOrContinent)
                .commit();
    }

    /**
     * Stores the flag as true only when a fixed location already exists, so calling this with true
     * before any setFixedLocation stores false. Returns the commit result.
     */
    public boolean setUseFixedLocation(boolean useFixedLoc) {
        JaldaViaLocation fixedLoc = getFixedLocationOr(null);

        return prefs.edit()
                .putBoolean("use_fixed_location", useFixedLoc && fixedLoc != null)
                .commit();
    }
}
