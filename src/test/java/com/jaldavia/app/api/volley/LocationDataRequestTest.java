/*
 * Parses a fixed weather body with the request's own parseNetworkResponse, without network and
 * with no-op listeners. It checks the request URL, the models built from the body, and that one
 * unparseable date fails the whole response.
 */
package com.jaldavia.app.api.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.jaldavia.app.api.LocationDataRequest;
import com.jaldavia.app.model.LocationData;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The weather of one place, as the server sends it, parsed into the models that the screens show. */
@RunWith(RobolectricTestRunner.class)
public class LocationDataRequestTest {
    /**
     * One observation, one day part, empty hourly and full-day lists, the astro times and the
     * place. The sunrise has non-zero seconds, so the test can see that seconds are kept.
     */
    private static final String BODY = "{"
            + "\"Obs\": {\"ValidDt\": \"2026-12-18T14:00:00\", \"WXCO\": \"c\", \"TTTT\": \"7\"},"
            + "\"Daypart\": [{\"ValidDay\": \"2026-12-18\", \"DayPart\": \"afternoon\", \"WXCO\": \"a\", \"WXCO_EXTENDED\": \"a2\", \"TTTT\": \"8\", \"RRRR\": 1.5}],"
            + "\"Hourly\": [], \"Fullday\": [],"
            + "\"Astro\": {\"SunRise\": \"2026-12-18 08:45:12\", \"SunSet\": \"2026-12-18 16:29:00\", \"DayLength\": 464},"
            + "\"Geo\": {\"GeoId\": \"2759794\", \"LocationName\": \"Amsterdam\", \"CountryCode\": \"NL\", \"Url\": \"/weer/amsterdam\"}"
            + "}";

    private static Response<LocationData> parse(String body) {
        // The listeners do nothing, since the test calls parseNetworkResponse directly and no
        // request is sent.
        LocationDataRequest request = new LocationDataRequest("2759794", response -> { }, error -> { });
        // Only the body is given; the same helper serves the good body and the broken one.
        return request.parseNetworkResponse(new NetworkResponse(body.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void asksForThePlaceInTheDeviceLanguage() {
        LocationDataRequest request = new LocationDataRequest("2759794", response -> { }, error -> { });
        // The lang parameter follows the device language, English under Robolectric's default
        // locale.
        assertEquals("https://api.weatherfeed.example/v2/meteo/complete/2759794?lang=en", request.getUrl());
    }

    @Test
    public void parsesTheForecastsTheScreensShow() {
        Response<LocationData> response = parse(BODY);
        assertTrue(response.isSuccess());
        LocationData data = response.result;
        assertEquals("Amsterdam", data.geo.name);
        assertFalse(data.isWinterSportsLocation());
        // The observed temperature stays the string from the body.
        assertEquals("7", data.obs.temperature);
        // The day part's code is the extended one, "a2", not the plain "a".
        assertEquals("a2", data.daypart.get(0).getCode());
        // Read back through a default-zone Calendar, the body's 08:45:12 must come out as 8, 45
        // and 12.
        Calendar sunrise = Calendar.getInstance();
        sunrise.setTime(data.astro.sunrise);
        assertEquals(8, sunrise.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, sunrise.get(Calendar.MINUTE));
        assertEquals(12, sunrise.get(Calendar.SECOND));
    }

    @Test
    public void aDateInNoKnownFormatFailsTheWholeResponse() {
        // Swapping the sunrise for a word gives an error response: a ParseError and no result, not
        // partial data.
        Response<LocationData> response = parse(BODY.replace("2026-12-18 08:45:12", "soon"));
        assertFalse(response.isSuccess());
        assertTrue(response.error instanceof ParseError);
        assertNull(response.result);
    }
}
