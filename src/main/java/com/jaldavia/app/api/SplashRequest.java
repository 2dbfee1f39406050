/*
 * Fetches the splash snow forecast for a location and parses it into Splash, building the URL
 * through getUrl; the three-argument constructor behaves the same as passing hdResolution false.
 */
package com.jaldavia.app.api;

import androidx.annotation.NonNull;

import com.android.volley.Response;
import com.jaldavia.app.api.volley.GsonRequest;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.Splash;

public class SplashRequest extends GsonRequest<Splash> {
    public SplashRequest(JaldaViaLocation location, Response.Listener<Splash> listener, Response.ErrorListener errorListener) {
        super(getUrl(location, false),
                Splash.class,
                listener,
                errorListener
        );
    }

    public SplashRequest(JaldaViaLocation location, boolean hdResolution, Response.Listener<Splash> listener, Response.ErrorListener errorListener) {
        super(getUrl(location, hdResolution),
                Splash.class,
                listener,
                errorListener
        );
    }

    /**
     * The location id fills the path segment before snowforecast, and hdResolution becomes usehd=1
     * or usehd=0 while showmercator stays 1; a null location fails here when its id is read.
     */
    @NonNull
    private static String getUrl(JaldaViaLocation location, boolean hdResolution) {
        return String.format(
                "https://api.weatherfeed.example/v2/splash/%1$s/snowforecast?usehd=%2$d&showmercator=1",
                location.id,
                hdResolution ? 1 : 0
        );
    }
}
