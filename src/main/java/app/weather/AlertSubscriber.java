/*
 * Keeps an ordered set of location ids in a named SharedPreferences file, stores each location's
 * fields under keys suffixed by its id, and rebuilds location objects from them. Each write loads
 * the set, changes it, passes it to saveIds and commits once, so the id list and the per-location
 * keys are saved together. A committed add or remove refreshes the push subscriptions, except for
 * the file named my_locations. Add and remove also report the full list to analytics.
 */
package app.weather;

import android.content.Context;
import android.content.SharedPreferences;

import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.services.fcm.PushNotificationsService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AlertSubscriber {

    // Set by markDirty(); never cleared in this class.
    private static boolean dirty;

    // When true, markDirty() leaves the static flag alone.
    private boolean notifyOnChange;

    private final Context appContext;
    private final String prefsName;
    private final SharedPreferences prefs;

    public AlertSubscriber(Context context, String prefsName) {
        this(context, prefsName, false);
    }

    public AlertSubscriber(Context context, String prefsName, boolean notifyOnChange) {
        this.notifyOnChange = notifyOnChange;
        // Uses the application context so this object does not hold on to an activity or another
        // short-lived context.
        this.appContext = context.getApplicationContext();
        this.prefsName = prefsName;
        this.prefs = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * Parses the ids key. Quotes and brackets are stripped so a list stored as a JSON-style array
     * reads like plain comma text: ["12","34"] becomes 12,34 and yields {12, 34} in stored order.
     * A missing or empty value splits into one empty item and returns an empty set. Repeated ids
     * collapse into one.
     */
    private LinkedHashSet<String> loadIds() {
        String text = prefs.getString("ids", "").replace("\"", "").replace("[", "").replace("]", "");
        String[] items = text.split(",");

        if (items.length == 1 && "".equals(items[0]))
            return new LinkedHashSet<>(16);

        LinkedHashSet<String> ids = new LinkedHashSet<>(items.length * 2);
        Collections.addAll(ids, items);
        return ids;
    }

    /**
     * Joins the ids with commas and drops the trailing one, so {12, 34} becomes 12,34 and an empty
     * set stores an empty string. It writes only into the caller's editor, so nothing is saved
     * until the caller commits.
     */
    private void saveIds(LinkedHashSet<String> ids, SharedPreferences.Editor edit) {
        StringBuilder builder = new StringBuilder(1024);
        for (String id : ids) {
            builder.append(id);
            builder.append(",");
        }
        if (builder.length() > 0)
            builder.setLength(builder.length() - 1);
        edit.putString("ids", builder.toString());
    }

    private void markDirty() {
        if (notifyOnChange) return;
        dirty = true;
    }

    private void updatePushRegistration() {
        PushNotificationsService.requestSubscriptionUpdate(appContext);
    }

    public boolean add(JaldaViaLocation location) {
        return addOrUpdate(location, true);
    }

    /**
     * Stores the location and returns whether the commit succeeded. If the location is already in
     * the set and updatePush is false, it returns true without writing or tracking. If updatePush
     * is true, its fields are rewritten and the push refresh runs again.
     */
    public boolean addOrUpdate(JaldaViaLocation location, boolean updatePush) {
        boolean commit;
        markDirty();

        // markDirty has already run when this throws.
        if (location.id == null)
            throw new IllegalArgumentException("id is null");

        LinkedHashSet<String> ids = loadIds();
        if (ids.contains(location.id) && updatePush == false)  return true;
        ids.add(location.id);

        SharedPreferences.Editor edit = prefs.edit();
        saveIds(ids, edit);
        if (location.warningId != null)
            edit.putString("warning_id_" + location.id, location.warningId);
        // A zero coordinate is not written, and getLocation reads a missing one back as 0, so both
        // cases give the same result.
        if (location.latitude != 0)
            edit.putString("latitude_" + location.id, String.valueOf(location.latitude));
        if (location.longitude != 0)
            edit.putString("longitude_" + location.id, String.valueOf(location.longitude));
        if (location.countryCode != null)
            edit.putString("country_" + location.id, location.countryCode);
        edit.putString("place_" + location.id, location.name);
        commit = edit.commit();
        // Only a successful commit triggers the push refresh, and never for the my_locations file.
        if (commit && !"my_locations".equalsIgnoreCase(prefsName) && updatePush == true)
             updatePushRegistration();

        // Runs whether or not the commit succeeded.
        AnalyticsTracker.INSTANCE.trackLocations(this.getAll());

        return commit;
    }

    public void clear() {
        markDirty();
        // Removes every key in the file, the id list and the per-location fields alike, and saves
        // asynchronously.
        prefs.edit().clear().apply();
    }

    /**
     * Returns null for an id not in the set. Coordinates are stored as text, and a missing one
     * parses from "0" to 0.0.
     */
    public JaldaViaLocation getLocation(String id) {
        if (!loadIds().contains(id))
            return null;

        JaldaViaLocation location = new JaldaViaLocation();
        location.id = id;
        location.warningId = prefs.getString("warning_id_" + id, null);
        location.latitude = Double.parseDouble(prefs.getString("latitude_" + id, "0"));
        location.longitude = Double.parseDouble(prefs.getString("longitude_" + id, "0"));
        location.name = prefs.getString("place_" + id, null);
        location.countryCode = prefs.getString("country_" + id, null);
        return location;
    }

    public List<JaldaViaLocation> getAll() {
        Set<String> ids = loadIds();
        List<JaldaViaLocation> locations = new ArrayList<>(ids.size());
        for (String id : ids)
            locations.add(getLocation(id));
        return locations;
    }

    public boolean contains(String geoId)
    {
        Set<String> ids = loadIds();
        return ids.contains(geoId);
    }

    /**
     * Rewrites the stored ids with the same quote and bracket stripping that loadIds applies,
     * saving asynchronously. The per-location keys are untouched.
     */
    public void cleanIds(){
        String text = prefs.getString("ids", "").replace("\"", "").replace("[", "").replace("]", "");
        prefs.edit().putString("ids", text).apply();
    }

    /**
     * Enabled alerts are the stored ids: enabling adds the location and updates the push
     * subscriptions; disabling drops its id, "current" included, which removeAndNotify keeps.
     */
    public void setEnabled(JaldaViaLocation location, boolean enabled) {
        if (enabled) {
            addOrUpdate(location, true);
            return;
        }
        markDirty();
        LinkedHashSet<String> ids = loadIds();
        // An id that was not stored ends the call without a write or a push refresh. Only the id
        // leaves the set, and its per-location keys stay.
        if (!ids.remove(location.id))
            return;
        SharedPreferences.Editor edit = prefs.edit();
        saveIds(ids, edit);
        if (edit.commit() && !"my_locations".equalsIgnoreCase(prefsName))
            updatePushRegistration();
    }

    public void remove(String id) {
        removeAndNotify(id, true);
    }

    public void removeAndNotify(String id, boolean notify) {
        markDirty();

        // The id current is never removed here; only markDirty has run.
        if (id.equals("current"))
            return;

        LinkedHashSet<String> ids = loadIds();
        ids.remove(id);
        SharedPreferences.Editor edit = prefs.edit();
        saveIds(ids, edit);
        // Also removes a key named by the id itself, alongside the suffixed per-location keys.
        edit.remove(id)
                .remove("warning_id_" + id)
                .remove("latitude_" + id)
                .remove("longitude_" + id)
                .remove("country_" + id)
                .remove("place_" + id);
        if (edit.commit() &&
                !"my_locations".equalsIgnoreCase(prefsName) && notify) {
            updatePushRegistration();
        }
        // Tracks the remaining list even when the commit failed or notify is false.
        AnalyticsTracker.INSTANCE.trackLocations(this.getAll());
    }
}
