package com.jaldavia.app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.Forecast;
import com.jaldavia.app.model.LocationData;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServerRule;

/** The app's own requests, through its request queue, answered by the stand-in for the weather servers. */
@RunWith(RobolectricTestRunner.class)
public class WeatherServerRequestsTest {
    @Rule
    public final StandInServerRule standIn = new StandInServerRule();
    /**
     * Set by both the success and the error listener. JUnit makes a new instance per test, so it
     * starts null each time.
     */
    private final AtomicReference<Object> answer = new AtomicReference<>();

    /** Sends the request and runs the main looper, where Volley delivers, until an answer comes. */
    private Object send(Request<?> request) throws InterruptedException {
        GlobalRequestQueue.get().add(request);
        long end = System.currentTimeMillis() + 10_000;
        // Stops once a listener has set the answer, or after ten seconds.
        while (answer.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A timeout fails here with a message instead of as a null cast below.
        assertNotNull("no answer", answer.get());
        return answer.get();
    }

    @Test
    public void searchesPlacesByName() throws Exception {
        // Searching "gen" must find exactly Gent, in Belgium, and no ski places.
        LocationByNameSearchRequest.Result result = (LocationByNameSearchRequest.Result)
                send(new LocationByNameSearchRequest("gen", answer::set, answer::set));
        assertEquals(1, result.places.size());
        assertEquals("Gent", result.places.get(0).displayName);
        assertEquals("BE", result.places.get(0).countryCode);
        assertTrue(result.skiPlaces.isEmpty());
    }

    @Test
    public void findsTheNearestPlaceToAPosition() throws Exception {
        JaldaViaLocation location = (JaldaViaLocation) send(new LocationByLatLonSearchRequest(52.0, 5.2, answer::set, answer::set));
        assertEquals("Utrecht", location.name);
        assertEquals("1000102", location.id);
    }

    @Test
    public void findsAPlaceByItsGeoId() throws Exception {
        LocationByGeoIdRequest.Result result = (LocationByGeoIdRequest.Result)
                send(new LocationByGeoIdRequest("1000201", answer::set, answer::set));
        // Converts the result into the location model the rest of the app uses.
        JaldaViaLocation location = result.toJaldaviaLocation();
        assertEquals("Antwerpen", location.name);
        assertEquals("BE", location.countryCode);
    }

    @Test
    public void aPlacesWeatherParsesIntoTheModels() throws Exception {
        LocationData data = (LocationData) send(new LocationDataRequest("1000101", answer::set, answer::set));
        assertEquals("Amsterdam", data.geo.name);
        assertFalse(data.isWinterSportsLocation());
        assertFalse(data.daypart.isEmpty());
        assertFalse(data.hourly.isEmpty());
        // Every hourly forecast's date must parse.
        for (Forecast forecast : data.hourly) {
            assertNotNull(forecast.parseDate());
        }
        // Sunrise before sunset shows that both astro times were parsed.
        assertTrue(data.astro.sunrise.before(data.astro.sunset));
    }

    @Test
    public void anUnknownGeoIdReachesTheErrorListener() throws Exception {
        // A 404 reaches the error listener, so the answer is a VolleyError whose response keeps
        // the status code.
        VolleyError error = (VolleyError) send(new LocationByGeoIdRequest("999", answer::set, answer::set));
        assertEquals(404, error.networkResponse.statusCode);
    }
}
