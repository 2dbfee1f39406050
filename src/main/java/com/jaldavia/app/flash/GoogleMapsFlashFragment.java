/*
 * Shows lightning flashes on a map and keeps them current. refreshTask requests flashes newer than
 * lastUpdate, and FlashResponseHandler deduplicates them off the main thread. showFlashes then
 * animates on-screen flashes on flashOverlay after a random delay, and the listener callbacks turn
 * each finished animation into a marker that a once-a-second loop fades out and removes. A
 * precipitation layer (map tiles or one HD bitmap) and a range circle around the location are
 * loaded separately. onViewCreated must run before onActivityCreated, which builds screenRect and
 * scannerAnimator for later use; paused and the user-visible hint gate every refresh.
 */
package com.jaldavia.app.flash;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.core.util.Pair;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.jaldavia.app.R;
import com.jaldavia.app.WrappedTileProvider;
import com.jaldavia.app.ads.Ads;
import com.jaldavia.app.api.FlashRequest;
import com.jaldavia.app.api.SplashRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.Flash;
import com.jaldavia.app.model.FlashResponse;
import com.jaldavia.app.model.Splash;
import com.jaldavia.app.views.flash.FlashHelpActivity;
import com.jaldavia.app.views.flash.MyFlashOverlay;

import dd.b_2;
import dd.d_2;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import maps.BaseMapFragment;

import nd.a_2;

import o.c_2;
import o.f_2;
import o.j_2;

import r.e_2;
import r.i_2;

import r0.g_2;

import rx.schedulers.Schedulers;

import units.Units;

public class GoogleMapsFlashFragment extends BaseMapFragment implements MyFlashOverlay.Listener {
    /**
     * Cursor sent with each FlashRequest; 0 means no baseline yet, so applyResponse treats the
     * next response only as a baseline and draws nothing from it.
     */
    long lastUpdate = 0;
    /**
     * Carries only refreshTask; scheduleRefresh clears all its callbacks first, so at most one
     * refresh is pending.
     */
    private final Handler handler = new Handler();
    /**
     * Carries the once-a-second fade loop started in onActivityCreated; onDestroyView ends it.
     */
    private final Handler fadeHandler = new Handler();
    private FrameLayout scannerLayout;
    ImageView scannerBeam;
    private BitmapDescriptor flashIcon;
    /**
     * Geographic point that was at screen pixel (0,0) when flashes were last drawn; the camera
     * listener projects it back to find how far the overlay must shift.
     */
    private LatLng lastCenter;
    /**
     * Last value seen in the camera listener; a different value there triggers
     * flashOverlay.onZoomChanged.
     */
    private float mapZoom;
    private ValueAnimator scannerAnimator;
    private MyFlashOverlay flashOverlay;
    /**
     * Pairs of expiry time in epoch ms and flash positions; updateDistanceLabel drops expired
     * pairs and measures the nearest remaining point.
     */
    ArrayList<Pair<Long, ArrayList<LatLng>>> expiringFlashes = new ArrayList<>();
    /**
     * Flash markers by flash key, so a new flash with the same key replaces the old marker instead
     * of stacking.
     */
    private ConcurrentHashMap<String, f_2> flashMarkers = new ConcurrentHashMap<>();
    private f_2 locationMarker;
    private c_2 rangeOverlay;
    private Units.DistanceUnit lastUnits;
    private j_2 radarLayer;
    private c_2 radarOverlay;
    /**
     * Full display size, set in onActivityCreated; showFlashes animates no flash outside it unless
     * forceShow is set.
     */
    private Rect screenRect;
    /**
     * Flash passed in by the launching intent; shown once when the map has loaded, then cleared.
     */
    private Flash pendingFlash;
    private CheckBox playPause;
    /**
     * True between onMapPause and onMapResume; while set, scheduleRefresh posts nothing.
     */
    private boolean paused = false;

    /**
     * Folds one distance into a running minimum, in whole metres: 12345.7 m against prevMin 20000
     * gives 12345. Callers start from Integer.MAX_VALUE.
     */
    private static int minDistance(LatLng latLng, LatLng latLng2, int prevMin) {
        float minDistance[] = new float[1];
        Location.distanceBetween(latLng.latitude, latLng.longitude, latLng2.latitude, latLng2.longitude, minDistance);
        return Math.min((int) minDistance[0], prevMin);
    }

    /**
     * Slowly makes all markers fade out. Any markers reaching alpha=0 are removed.
     */
    private void fadeOutMarkers() {
        if (googleMap == null) {
            return;
        }

        // Runs for every map marker. Each call lowers alpha by 1/60 after applying it, so a marker
        // starting at 1.0 shows full first and, called once a second, is gone after about 60
        // calls.
        zc.a_2.f(googleMap.d())
                .j(bd.a_2.a())
                .m(new b_2<f_2>() {

                    @Override
                    public void a(f_2 marker) {
                        // A marker without data, such as locationMarker, makes fadingFlash null;
                        // the NullPointerException is caught so such markers stay untouched.
                        try {
                            FadingFlash fadingFlash = (FadingFlash) marker.getData();

                            marker.setAlpha(fadingFlash.alpha);

                            fadingFlash.alpha -= 1f / 60f;
                            // Dropping the key from flashMarkers too lets a later flash with that
                            // key get a fresh marker.
                            if (fadingFlash.alpha <= 0) {
                                marker.remove();
                                flashMarkers.remove(fadingFlash.key);
                            }
                        } catch (NullPointerException e) {
                        }
                    }
                });
    }

    final void showFlashes(final List<Flash> flashes) {
        // Nothing is drawn while the fragment is not visible to the user.
        if (!getUserVisibleHint()) {
            return;
        }

        final Projection projection = googleMap.p();
        // Recording the top-left anchor and resetting the translation ties the screen points
        // computed below to the current camera.
        lastCenter = projection.fromScreenLocation(new Point(0, 0));
        flashOverlay.setTranslation(new Point(0, 0));

        a_2.d("Number of flashes: %d", flashes.size());
        Random random = new Random();

        // On a background scheduler, moves each on-screen or forceShow flash out of `flashes` into
        // an AnimatedFlash starting 0–4999 ms from now (0 for forceShow). The flashes left over,
        // the off-screen ones, are passed to addFlashes separately. The list is changed in place.
        zc.a_2.g(flashes)
                .p(Schedulers.b())
                .i(new d_2<List<Flash>, List<MyFlashOverlay.AnimatedFlash>>() {

                    @Override
                    public List<MyFlashOverlay.AnimatedFlash> a(List<Flash> flashes) {
                        ArrayList<MyFlashOverlay.AnimatedFlash> flashesToAnimate = new ArrayList<>(flashes.size() / 2);
                        Iterator<Flash> iter = flashes.iterator();
                        while (iter.hasNext()) {
                            Flash flash = iter.next();
                            LatLng flashLatLng = flash.toLatLng();

                            Point screenPoint = projection.toScreenLocation(flashLatLng);
                            if (!screenRect.contains(screenPoint.x, screenPoint.y) && !flash.forceShow) {
                                continue;
                                // Skip flashes that are off screen
                            }

                            // Random delay
                            int delay = flash.forceShow ? 0 : random.nextInt(5000);
                            // The screen point comes from the projection captured above; later
                            // panning is made up for by the translation the camera listener
                            // applies.
                            flashesToAnimate.add(new MyFlashOverlay.AnimatedFlash(screenPoint, flash, System.currentTimeMillis() + delay));

                            iter.remove();
                        }
                        return flashesToAnimate;
                    }
                })
                .j(bd.a_2.a())
                .m(new b_2<List<MyFlashOverlay.AnimatedFlash>>() {

                    @Override
                    public void a(List<MyFlashOverlay.AnimatedFlash> toAnimate) {
                        // Checked again because visibility can change while the background step
                        // runs.
                        if (!getUserVisibleHint()) {
                            return;
                        }

                        // Add remaining flashes to static layer
                        flashOverlay.addFlashes(toAnimate, flashes);

                        a_2.d("Flashes without animation after parsing: %d (with animation: %d)", flashes.size(), toAnimate.size());
                    }
                });

        // These run at once, before the background step finishes; the next refresh is set 10 s
        // out.
        setScannerVisible(false);
        updateDistanceLabel();
        scheduleRefresh(1000 * 10);
    }

    /**
     * Keeps one flash per key from m.b_2.k(lat, lon, 5); a later flash with an equal key
     * overwrites an earlier one. The key is stored on each flash and later names its marker in
     * flashMarkers. The list is refilled in place in the map's value order, which need not match
     * input order.
     */
    final void dedupeFlashesByLocation(final List<Flash> flashes) {
        final ArrayMap<String, Flash> map = new ArrayMap<>(flashes.size());
        for (Flash flash : flashes) {
            final String key = m.b_2.k(flash.latitude, flash.longitude, 5);
            flash.setKey(key);
            map.put(key, flash);
        }

        flashes.clear();
        flashes.addAll(map.values());
        a_2.d("Result: %d results", flashes.size());
    }

    /**
     * The flag travels in the arguments bundle, so it survives fragment recreation.
     */
    public static GoogleMapsFlashFragment newInstance(boolean showToolbar) {
        final GoogleMapsFlashFragment result = new GoogleMapsFlashFragment();
        final Bundle arguments = new Bundle();
        arguments.putBoolean("show_tool_bar", showToolbar);
        result.setArguments(arguments);
        return result;
    }

    /**
     * Counts entries whose time is not after now, skipping null dates, and clamps to the last
     * index. With four entries and two in the past it returns 2; with all four past, 4 is clamped
     * to 3; with none past, 0. Callers only pass a non-empty list.
     */
    private int currentPrecipIndex(Splash splash) {
        long now = System.currentTimeMillis();
        int i = 0;
        for (final Splash.Precip precip : splash.precip) {
            Date date = precip.getDateTime();
            if (date != null && date.getTime() <= now) {
                i++;
            }
        }
        return Math.min(splash.precip.size() - 1, i);
    }

    /**
     * Builds a box around center with a fixed latitude half-height and a longitude half-width for
     * range 62,500 m that widens as 1/cos(lat). At lat 52, cos ≈ 0.6157, giving about 0.912
     * degrees of longitude each side.
     */
    @NonNull
    private LatLngBounds boundsAround(LatLng center) {
        final double lat = center.latitude;
        final double lng = center.longitude;

        final float range = 25_000 * 2.5f;
        // range expressed in degrees of latitude
        final double offsetLatitude = 0.561447052574701;
        final double offsetLongitude = range / (Math.cos((lat * Math.PI) / 180) * 6_378_137) * 180 / Math.PI;

        return new LatLngBounds(
                new LatLng(lat - offsetLatitude, lng - offsetLongitude),
                new LatLng(lat + offsetLatitude, lng + offsetLongitude));
    }

    /**
     * The first response after a reset only sets the baseline and refetches right away using it;
     * later responses are handled by FlashResponseHandler on a background scheduler.
     */
    private void applyResponse(final FlashResponse response) {
        if (lastUpdate == 0) {
            lastUpdate = response.update;
            scheduleRefresh(0);
            return;
        }

        zc.a_2.g(response)
                .p(Schedulers.b())
                .m(new FlashResponseHandler(this, response));
    }

    /**
     * Posting on scannerBeam runs applyResponse on the UI thread; a negative delay is clamped to
     * 0.
     */
    private void applyResponseDelayed(final FlashResponse response, long delay) {
        scannerBeam.postDelayed(new Runnable() {

            @Override
            public void run() {
                applyResponse(response);
            }
        }, Math.max(0, delay));
    }

    private void clearFlashes() {
        a_2.d("resetting layout");

        // Resetting the cursor makes the next response a new baseline rather than a batch to draw.
        lastUpdate = 0;

        if (googleMap != null) {
            // Every marker except locationMarker is removed, so the location pin survives a reset.
            for (f_2 marker : googleMap.d()) {
                if (marker == locationMarker) {
                    continue;
                }
                marker.remove();
            }
        }
        expiringFlashes.clear();
        flashMarkers.clear();
        flashOverlay.clearFlashes();
    }

    /**
     * Colours and fills the info bar from the nearest unexpired flash. A nearest point at 25,400 m
     * gives km 25, the warning background; 10,999 m gives 10, the active one. A distance of 0 or
     * no points hides the bar.
     */
    private void updateDistanceLabel() {
        if (getLocation() == null) {
            return;
        }

        LatLng gpsLatLng = getLocation().toLatLng();

        int minDistance = Integer.MAX_VALUE;

        Iterator<Pair<Long, ArrayList<LatLng>>> iterator = expiringFlashes.iterator();
        while (iterator.hasNext()) {
            Pair<Long, ArrayList<LatLng>> pair = iterator.next();
            if (pair.first <= System.currentTimeMillis()) {
                iterator.remove();
                continue;
            }

            for (LatLng latLng : pair.second) {
                minDistance = minDistance(latLng, gpsLatLng, minDistance);
            }
        }

        if (minDistance > 0 && minDistance < Integer.MAX_VALUE) {
            int km = minDistance / 1000;

            if (km <= 10) {
                infoBar.setBackgroundResource(R.drawable.splash_active_background);
            } else if (km <= 30) {
                infoBar.setBackgroundResource(R.drawable.splash_warning_background);
            } else {
                infoBar.setBackgroundResource(R.drawable.splash_inactive_background);
            }

            String distance;
            // getString needs an attached fragment, so the text stays empty without an activity.
            if (km == Integer.MAX_VALUE || getActivity() == null) {
                distance = "";
            } else {
                distance = getString(
                        R.string.flash_distance,
                        (int) Units.distanceUnit.fromKilometers(km),
                        getString(Units.distanceUnit.getLabelRes()));
            }

            infoText.setText(distance);

            infoBar.setVisibility(View.VISIBLE);
        } else {
            infoBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getAdZone() {
        return R.string.zone_flash_atf;
    }

    @Override
    protected Ads.TargetZone getTargetZone() {
        return Ads.TargetZone.WEERPLAZA_OTHER;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.nav_flash);
    }

    /**
     * First syncs existing layer visibility with highResolution and the playPause check, then,
     * when a location exists, requests splash data to refresh the precipitation layer and range
     * circle.
     */
    private void loadSplash() {
        if (radarOverlay != null) {
            radarOverlay.setVisible(highResolution && playPause.isChecked());
        }
        if (radarLayer != null) {
            radarLayer.c();
            radarLayer.setVisible(!highResolution && playPause.isChecked());
        }

        if (getLocation() == null) {
            return;
        }

        final SplashRequest request = new SplashRequest(
                getLocation(),
                highResolution,
                new Response.Listener<Splash>() {

                    @Override
                    public void onResponse(Splash splash) {
                        // Returning on empty precip also keeps currentPrecipIndex from ever seeing
                        // an empty list.
                        if (splash.precip == null || splash.precip.size() == 0) {
                            return;
                        }

                        // Stored before the tile layer is built; the tile provider reads this
                        // field for every tile URL.
                        tileEndpoint = splash.metadata.endpoint;

                        if (!highResolution) {
                            showTileLayer(splash);
                        } else {
                            showHdLayer(splash);
                        }
                        // When following the location the circle sits on it; otherwise it sits on
                        // the point the splash summary reports.
                        if (isFollowingLocation()) {
                            updateRangeCircle(getLocation().toLatLng());
                        } else {
                            Splash.Summary summary = splash.summary;
                            LatLng splashLatLng = new LatLng(summary.lat, summary.lon);
                            updateRangeCircle(splashLatLng);
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        updateRangeCircle(getLocation().toLatLng());
                    }
                });

        GlobalRequestQueue.get().add(request);
    }

    /**
     * Loads the HD image of the current precipitation entry and sends it to showRadarBitmap;
     * nothing starts for a detached or finishing activity, or when the entry has no HD URL.
     */
    private void showHdLayer(Splash splash) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        final int index = currentPrecipIndex(splash);
        final String url = splash.precip.get(index).layerNameHD;
        if (url == null) {
            return;
        }

        e_2 requestBuilder;
        g_2 intoTarget;

        // URLs ending in ".gif" go through F() with a target that unwraps the result via e(); all
        // others arrive straight as a Bitmap.
        if (url.endsWith(".gif")) {
            requestBuilder = i_2.u(getContext())
                    .q(url)
                    .F();
            intoTarget = new g_2<j0.b_2>() {
                @Override
                public void f(final j0.b_2 resource, final q0.c_2<? super j0.b_2> transition) {
                    showRadarBitmap(resource.e());
                }
            };
        } else {
            requestBuilder = i_2.u(getContext())
                    .q(url)
                    .D();
            intoTarget = new g_2<Bitmap>() {

                @Override
                public void f(final Bitmap bitmap, final q0.c_2 transition) {
                    showRadarBitmap(bitmap);
                }
            };
        }

        requestBuilder.k(intoTarget);
    }

    private void updateRangeCircle(final LatLng latLng) {
        // A changed distance unit drops the overlay so it is rebuilt below with the image for the
        // new unit (km or miles).
        if (Units.distanceUnit != lastUnits) {
            if (rangeOverlay != null) {
                rangeOverlay.remove();
                rangeOverlay = null;
            }
        }
        lastUnits = Units.distanceUnit;

        // The location marker is created once and only moved afterwards.
        if (locationMarker != null) {
            locationMarker.b(latLng);
        } else {
            locationMarker = googleMap.e(new o.g_2()
                    .f(latLng)
                    .a(0.5f, 0.5f)
                    .d(BitmapDescriptorFactory.fromBitmap(locationIcon)));
        }

        // Existing overlays are just given new bounds; a new one is built only when none exists.
        LatLngBounds bounds = boundsAround(latLng);

        if (rangeOverlay != null) {
            rangeOverlay.d(bounds);
        } else {
            int resource = Units.distanceUnit == Units.DistanceUnit.METERS ? R.drawable.range_radius_km : R.drawable.range_radius_miles;
            rangeOverlay = googleMap.h(new o.d_2()
                    .c(BitmapDescriptorFactory.fromResource(resource))
                    .d(bounds)
                    .a(0, 1));
            rangeOverlay.b(5);
        }
    }

    /**
     * Shows the precipitation layer as map tiles.
     */
    private void showTileLayer(Splash splash) {
        // The tile layer uses the current precipitation entry's layerName; a missing name leaves
        // the old layer in place.
        int index = currentPrecipIndex(splash);
        final String layerName = splash.precip.get(index).layerName;
        if (layerName == null) {
            return;
        }

        final UrlTileProvider urlTileProvider = new UrlTileProvider(256, 256) {

            @Override
            public synchronized URL getTileUrl(int x, int y, int zoom) {
                try {
                    // Fills the placeholders in tileEndpoint at request time. For
                    // ".../{t}/{z}/{x}/{y}.png", layer "L" and tile x=3, y=5, zoom 4, this gives
                    // ".../L/4/3/5.png". A malformed result becomes an AssertionError.
                    String urlString = tileEndpoint.replace("{t}", layerName)
                            .replace("{z}", Integer.toString(zoom))
                            .replace("{x}", Integer.toString(x))
                            .replace("{y}", Integer.toString(y));
                    return new URL(urlString);
                } catch (MalformedURLException e) {
                    throw new AssertionError(e);
                }
            }
        };
        WrappedTileProvider wrappedProvider = new WrappedTileProvider(urlTileProvider, this);
        // Removing the old layer first keeps a single tile layer on the map.
        if (radarLayer != null) {
            radarLayer.remove();
        }
        radarLayer = googleMap.j(new o.k().c(wrappedProvider));
        radarLayer.setVisible(playPause.isChecked());
        radarLayer.b(1);
    }

    /**
     * Needs the location, the map and both location views; moves the camera, shows the place name
     * and triggers an immediate flash refresh.
     */
    @Override
    protected void moveToLocation(boolean animate) {
        JaldaViaLocation gps = getLocation();
        if (gps == null || googleMap == null || locationBar == null || locationName == null) {
            return;
        }

        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(gps.toLatLng(), locationZoom);
        googleMap.b(update);

        locationName.setText(gps.name);

        scheduleRefresh(0);
        locationBar.animate().alpha(1);
    }

    @Override
    protected void onLocationChanged(boolean fromLocation) {
        loadSplash();
    }

    /**
     * Returns early when already in the wanted state, so the rotation is never restarted mid-turn.
     */
    private void setScannerVisible(final boolean visible) {
        if ((scannerLayout.getVisibility() == View.VISIBLE) == visible) {
            return;
        }

        if (visible) {
            scannerLayout.setVisibility(View.VISIBLE);
            scannerAnimator.start();
        } else {
            scannerAnimator.end();
            scannerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each flash becomes a fading marker; the passed list is then emptied.
     */
    @Override
    public void onFlashesFinished(List<Flash> flashes) {
        for (Flash flash : flashes) {
            onFlashFinished(flash);
        }
        flashes.clear();
    }

    /**
     * The fixed key keeps this flash's marker apart from location-derived keys; forceShow makes
     * showFlashes animate it at once even off screen.
     */
    public void readFlashFromIntent(Intent intent) {
        pendingFlash = (Flash) intent.getSerializableExtra("flash_location");
        if (pendingFlash != null) {
            pendingFlash.setKey("INITIAL_FLASH");
            pendingFlash.forceShow = true;
        }
    }

    /**
     * Replaces any earlier overlay with this bitmap stretched over the radar bounds; it is visible
     * only while playPause is checked.
     */
    protected void showRadarBitmap(Bitmap bitmap) {
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);

        if (radarOverlay != null) {
            radarOverlay.remove();
        }
        radarOverlay = googleMap.h(new o.d_2()
                .c(descriptor)
                .a(0, 1)
                .d(new LatLngBounds(radarSouthWest, radarNorthEast)));
        radarOverlay.b(1);
        radarOverlay.setVisible(playPause.isChecked());
    }

    /**
     * Replaces any marker with the same key by a new full-opacity marker carrying a FadingFlash,
     * so fadeOutMarkers will fade and remove it.
     */
    @Override
    public void onFlashFinished(Flash flash) {
        final String key = flash.getKey();

        f_2 oldMarker = flashMarkers.remove(key);
        if (oldMarker != null) {
            oldMarker.remove();
        }

        f_2 newMarker = googleMap.e(new o.g_2()
                .f(flash.toLatLng())
                .a(0.5f, 0.5f)
                .d(flashIcon));

        newMarker.a(new FadingFlash(1.0f, key));

        flashMarkers.put(key, newMarker);
    }

    /**
     * Relies on flashOverlay and playPause found in onViewCreated, which runs earlier.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        readFlashFromIntent(activity.getIntent());

        flashOverlay.setListener(this);

        playPause.setBackgroundResource(R.drawable.ic_layer_radar);
        playPause.setChecked(true);

        titleIcon.setImageResource(R.drawable.ic_flash);
        titleText.setText(R.string.flash_title);
        infoBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showInfo();
            }
        });

        // The display size is used as the visible area when deciding which flashes get animated.
        final Display display = activity.getWindowManager().getDefaultDisplay();
        final Point screenPoint = new Point();
        display.getSize(screenPoint);
        screenRect = new Rect(0, 0, screenPoint.x, screenPoint.y);


        // One full 360-degree turn per second, linear and repeating until setScannerVisible(false)
        // ends it.
        scannerAnimator = ValueAnimator.ofFloat(0, 360);

        scannerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            public void onAnimationUpdate(ValueAnimator animator) {
                scannerBeam.setRotation((float) animator.getAnimatedValue());
            }
        });

        scannerAnimator.setDuration(1000);
        scannerAnimator.setInterpolator(new LinearInterpolator());
        scannerAnimator.setRepeatCount(ValueAnimator.INFINITE);


        // Calls fadeOutMarkers once a second, setting the pace of marker fading.
        fadeHandler.post(new Runnable() {

            @Override
            public void run() {
                fadeOutMarkers();
                fadeHandler.postDelayed(this, 1000);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The next view's onActivityCreated starts the loop again.
        fadeHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_help) {
            startActivity(new Intent(activity, FlashHelpActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        scannerLayout = view.findViewById(R.id.scanner_layout);
        scannerBeam = view.findViewById(R.id.scanner_beam);

        playPause = view.findViewById(R.id.play_pause);

        flashOverlay = view.findViewById(R.id.flash_overlay);
    }

    /**
     * Acts only while the map follows the user's location.
     */
    public void refreshIfVisible() {
        if (isFollowingLocation()) {
            loadSplash();
            showInfo();
        }
    }

    public void showPendingFlash() {
        if (pendingFlash != null) {
            final ArrayList<Flash> flashes = new ArrayList<>(1);
            flashes.add(pendingFlash);

            // The flash counts toward the distance label for 90 s, like fetched flashes.
            long expire = System.currentTimeMillis() + (1000 * 90);
            ArrayList<LatLng> points = new ArrayList<>();
            points.add(pendingFlash.toLatLng());
            expiringFlashes.add(new Pair<>(expire, points));

            scannerLayout.post(new Runnable() {

                @Override
                public void run() {
                    showFlashes(flashes);
                }
            });

            // Cleared so the intent flash is shown only once.
            pendingFlash = null;
        }
    }

    /**
     * Seeds mapZoom so the camera listener only reacts to later changes.
     */
    @Override
    protected void onMapInitialized() {
        mapZoom = googleMap.t().b;
    }

    @Override
    protected void onMapLoaded() {
        showPendingFlash();
    }

    /**
     * Replaces any pending refresh with one after delayMs, but only while not paused and visible;
     * otherwise all refreshes stop.
     */
    private void scheduleRefresh(int delayMs) {
        handler.removeCallbacksAndMessages(null);
        if (!paused && getUserVisibleHint()) {
            handler.postDelayed(refreshTask, delayMs);
        }
    }

    @Override
    protected void onReset() {
        clearFlashes();
    }

    /**
     * Also registers a camera listener that keeps the flash overlay aligned with the map.
     */
    @Override
    public void h(o.b_2 googleMap) {
        super.h(googleMap);

        if (flashIcon == null) {
            flashIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_flash_bigger);
        }

        final o.b_2 map = googleMap;
        googleMap.c(new o.b_2.e_2() {

            @Override
            public void a() {
                if (lastCenter == null) {
                    return;
                }

                final Projection projection = map.p();
                // If the map panned 100 px right, lastCenter now projects to (100, 0) and the
                // overlay shifts by that amount.
                Point translate = projection.toScreenLocation(lastCenter);
                flashOverlay.setTranslation(translate);

                // On a change of the value held in mapZoom, the overlay is told, and the range
                // circle shows only while that value is below 10.
                if (map.t().b != mapZoom) {
                    mapZoom = map.t().b;
                    flashOverlay.onZoomChanged();

                    // Hide range circle when zoomed in
                    if (rangeOverlay != null) {
                        rangeOverlay.setVisible(map.t().b < 10);
                    }
                }
            }
        });
    }

    /**
     * Clears paused before scheduleRefresh so the refresh can be posted; without a location no
     * refresh or splash load starts.
     */
    @Override
    protected void onMapResume() {
        super.onMapResume();

        paused = false;

        JaldaViaLocation gps = getLocation();
        if (gps == null) {
            return;
        }

        locationName.setText(gps.name);
        scheduleRefresh(0);

        loadSplash();
    }

    @Override
    protected void onMapPause() {
        // Resets markers and the cursor, then stops pending refreshes and sets paused so later
        // scheduleRefresh calls post nothing.
        clearFlashes();

        handler.removeCallbacksAndMessages(null);
        setScannerVisible(false);
        // Stop updating
        paused = true;

        super.onMapPause();
    }

    /**
     * One fetch cycle: shows the scanner, cancels any earlier request tagged with this runnable,
     * then requests flashes since lastUpdate.
     */
    final Runnable refreshTask = new Runnable() {

        @Override
        public void run() {
            final long startTime = System.currentTimeMillis();
            setScannerVisible(true);

            GlobalRequestQueue.get().cancelAll(this);
            FlashRequest request = new FlashRequest(
                    lastUpdate,
                    new Response.Listener<FlashResponse>() {

                        public void onResponse(FlashResponse response) {
                            // Keeps the scanner up for at least about 1 s: a reply after 300 ms is
                            // applied after 700 ms, one after 1500 ms at once.
                            long timeToWait = 1000 - (System.currentTimeMillis() - startTime);

                            applyResponseDelayed(response, timeToWait);
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failure drops the baseline, so the next success starts over with a
                            // baseline-only response.
                            lastUpdate = 0;
                            Context context = getContext();
                            if (context == null) {
                                return;
                            }

                            String text = context.getString(R.string.temporary_not_available);
                            // The message is shown only when not already in infoText, so repeated
                            // failures don't show it again.
                            if (!infoText.getText().equals(text)) {
                                // Error message isn't displayed yet
                                showMessage(R.drawable.ic_warning_message, text, 0, true);
                                infoBar.setBackgroundResource(R.color.wind_tint_gray);

                                infoText.setText(text);
                                infoBar.setVisibility(View.VISIBLE);
                            }
                            setScannerVisible(false);
                            // Retries after 5 s, subject to the paused and visibility checks.
                            scheduleRefresh(1000 * 5);
                        }
                    });
            request.setTag(this);
            GlobalRequestQueue.get().add(request);
        }
    };

    /**
     * Flashes can fade out and should be removed after that.
     */
    private class FadingFlash {

        /**
         * Attached to each flash marker: alpha is the opacity fadeOutMarkers applies and lowers,
         * and key names its entry in flashMarkers.
         */
        float alpha;
        final String key;

        public FadingFlash(float alpha, String key) {
            this.alpha = alpha;
            this.key = key;
        }
    }
}
