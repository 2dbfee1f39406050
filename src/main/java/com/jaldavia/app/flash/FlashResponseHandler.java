/*
 * Background handling of a non-baseline flash response. It records every flash location with a
 * 90-second expiry for the distance label, deduplicates response.flashes in place, advances
 * fragment.lastUpdate, then posts FlashUpdateTask through scannerBeam so drawing happens on the UI
 * thread. It reads the response field, not the callback argument.
 */
package com.jaldavia.app.flash;

import androidx.core.util.Pair;

import com.google.android.gms.maps.model.LatLng;
import com.jaldavia.app.model.Flash;
import com.jaldavia.app.model.FlashResponse;

import dd.b_2;

import java.util.ArrayList;

class FlashResponseHandler implements b_2<FlashResponse> {

    final GoogleMapsFlashFragment fragment;
    final FlashResponse response;

    FlashResponseHandler(GoogleMapsFlashFragment fragment, FlashResponse response) {
        this.fragment = fragment;
        this.response = response;
    }

    @Override
    public void a(FlashResponse flashResponse) {
        ArrayList<LatLng> flashLocations = new ArrayList<>();
        for (Flash flash : response.flashes) {
            flashLocations.add(flash.toLatLng());
        }

        // Remember the flash locations to calculate the distance label
        long expire = System.currentTimeMillis() + (1000 * 90);
        fragment.expiringFlashes.add(new Pair<>(expire, flashLocations));

        fragment.dedupeFlashesByLocation(response.flashes);
        fragment.lastUpdate = response.update;

        fragment.scannerBeam.post(new FlashUpdateTask(this));
    }
}
