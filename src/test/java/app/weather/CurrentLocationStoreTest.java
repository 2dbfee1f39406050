/*
 * Checks that the location store keeps its saved and selected slots apart. Switching on the fixed
 * place has no effect until one is stored. After that, resolving returns the stored place over the
 * place passed in.
 */
package app.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import com.jaldavia.app.location.JaldaViaLocation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServerRule;

/** The location slots: the device place, the place shown on the maps, and the fixed place. */
@RunWith(RobolectricTestRunner.class)
public class CurrentLocationStoreTest {
    @Rule
    public final StandInServerRule standIn = new StandInServerRule();
    @Test
    public void slotsAreKeptApartAndTheFixedPlaceCountsOnlyOnceStored() {
        CurrentLocationStore store = new CurrentLocationStore(ApplicationProvider.getApplicationContext());
        JaldaViaLocation utrecht = new JaldaViaLocation("1000102", "Utrecht", 52.09, 5.12, "NL", null);
        JaldaViaLocation gent = new JaldaViaLocation("1000202", "Gent", 51.05, 3.72, "BE", null);

        // Writing one slot must leave the other unchanged.
        store.setSavedLocation(utrecht);
        store.setSelectedLocation(gent);
        assertEquals("Utrecht", store.readSavedLocation().name);
        assertEquals("Gent", store.readSelectedLocation().name);

        // No fixed place is stored yet, so the switch alone reads as off and the lookup returns
        // its default, null.
        store.setUseFixedLocation(true);
        assertFalse(store.isFixedLocationUsed());
        assertNull(store.getFixedLocationOr(null));

        store.setFixedLocation(gent);
        store.setUseFixedLocation(true);
        assertTrue(store.isFixedLocationUsed());
        // Utrecht is passed in, but Gent's id comes back, since a fixed place is now both stored
        // and switched on.
        assertEquals("1000202", CurrentLocationStore.resolveFixedLocation(ApplicationProvider.getApplicationContext(), utrecht).id);
    }
}
