/*
 * Fetches splash observations for a location and parses them into Splash1HourAgo. Both
 * constructors build their URL through getUrl, and the shorter constructor passes false for HD
 * resolution.
 */
package com.jaldavia.app.api;

import androidx.annotation.NonNull;

import com.android.volley.Response;
import com.jaldavia.app.api.volley.GsonRequest;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.Splash1HourAgo;

public class SplashLastHourRequest extends GsonRequest<Splash1HourAgo> {
    public SplashLastHourRequest(JaldaViaLocation location, Response.Listener<Splash1HourAgo> listener, Response.ErrorListener errorListener) {
        super(getUrl(location, false),
                Splash1HourAgo.class,
                listener,
                errorListener
        );
    }

    public SplashLastHourRequest(JaldaViaLocation location, boolean hdResolution, Response.Listener<Splash1HourAgo> listener, Response.ErrorListener errorListener) {
        super(getUrl(location, hdResolution),
                Splash1HourAgo.class,
                listener,
                errorListener
        );
    }

    /**
     * Puts the location id into the path and maps the flag to usehd, so true gives usehd=1 and
     * false gives usehd=0; showmercator is always 1. The location must not be null, because its id
     * is read directly.
     */
    @NonNull
    private static String getUrl(JaldaViaLocation location, boolean hdResolution) {
        return String.format(
                "https://api.weatherfeed.example/v2/splash/%1$s/obs?usehd=%2$d&showmercator=1",
                location.id,
                hdResolution ? 1 : 0
        );
    }
}
