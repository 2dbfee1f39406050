/*
 * Robolectric tests for RegionCheckerActivity and how it connects to JaldaViaActivity. Picking a
 * country from the list asks for confirmation. Only the positive button stores the country code
 * under the region preference, and it then starts the main screen. Without a stored region, the
 * main screen finishes at once and opens the region choice. The last test stops GlobalRequestQueue
 * so that a location lookup cannot answer within five seconds. It checks the fallback to the
 * locale's country, then restarts the queue and checks that the late answer changes nothing and
 * starts nothing.
 */
package com.jaldavia.app.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import app.weather.CurrentLocationStore;

import com.jaldavia.app.JaldaViaActivity;
import com.jaldavia.app.api.volley.GlobalRequestQueue;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

import nl.weerplaza.app.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServerRule;

/** The region choice: the country list, the question before a country is taken, the stored choice and the restart. */
@RunWith(RobolectricTestRunner.class)
public class RegionCheckerActivityTest {
    @Rule
    public final StandInServerRule standIn = new StandInServerRule();

    @Test
    public void listsTheCountriesAndStoresThePickedOneAsTheRegion() {
        RegionCheckerActivity activity = Robolectric.buildActivity(RegionCheckerActivity.class).setup().get();
        // Idling lets posted work, such as binding the list, finish before the list is read.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.country_picker);
        // The first part of the pair is the list of names, and the adapter must show one row per
        // name.
        List<String> names = CurrentLocationStore.getAvailableCountries().first;
        assertEquals(names.size(), list.getAdapter().getItemCount());
        int netherlands = names.indexOf("Netherlands");
        assertTrue(netherlands >= 0);

        // Scrolling and idling bind the row, so findViewHolderForAdapterPosition returns it rather
        // than null.
        list.scrollToPosition(netherlands);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(netherlands);
        assertEquals("Netherlands", ((TextView) row.itemView.findViewById(R.id.name)).getText().toString());
        row.itemView.performClick();

        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.are_you_sure),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button drops the choice, so the region stays unset.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String regionKey = activity.getString(R.string.pref_key_region);
        assertNull(PreferenceManager.getDefaultSharedPreferences(activity).getString(regionKey, null));

        // The same bound row is tapped again, which opens a new dialog.
        row.itemView.performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Netherlands is stored as its code, NL.
        assertEquals("NL", PreferenceManager.getDefaultSharedPreferences(activity).getString(regionKey, null));
        assertTrue(activity.isFinishing());
        assertEquals(JaldaViaActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutARegionTheMainScreenOpensTheRegionChoiceInstead() {
        // Only create is run; the main screen already finishes inside it, and the missing
        // view_pager shows its layout never appeared.
        JaldaViaActivity main = Robolectric.buildActivity(JaldaViaActivity.class).create().get();
        assertTrue(main.isFinishing());
        assertEquals(RegionCheckerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(main.findViewById(R.id.view_pager));
    }

    @Test
    public void aLocationLookupAnsweringAfterTheFallbackChangesNothing() throws InterruptedException {
        Application app = ApplicationProvider.getApplicationContext();
        // With permissions and a fresh fix, the activity can ask for a location, and the stopped
        // queue holds back the lookup's request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.37);
        fix.setLongitude(4.89);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        GlobalRequestQueue.get().stop(); // the lookup answers only after the five seconds
        RegionCheckerActivity activity = Robolectric.buildActivity(RegionCheckerActivity.class).setup().get();
        // Five seconds of looper time reach the fallback, which stores the locale's country and
        // starts the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        String regionKey = activity.getString(R.string.pref_key_region);
        assertEquals(Locale.getDefault().getCountry(), PreferenceManager.getDefaultSharedPreferences(app).getString(regionKey, null));
        assertEquals(JaldaViaActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Restarting the queue lets the held lookup be sent and answered.
        GlobalRequestQueue.get().start();
        // Forty idles with 50 ms sleeps, about 2 s, give the answer time to come back from the
        // network thread.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(Locale.getDefault().getCountry(), PreferenceManager.getDefaultSharedPreferences(app).getString(regionKey, null));
        // The fallback's start was already taken by getNextStartedActivity above, so null here
        // means the late answer started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
