/*
 * Shows a precipitation map that animates a series of radar frames over a map, with a location
 * marker labelled by the frame time and a precipitation chart that slides in from the side. A
 * radio group picks one of two network requests, either the next two hours or the last hour; the
 * success callbacks store the frame list in precipList, pass it to the chart and start playback.
 * Playback posts PrecipAnimator on animationHandler, and each tick shows one frame. A frame is
 * either a tile overlay built from the URL template in secondaryType or, in the regional view, a
 * ground overlay image loaded with Glide. loadSelectedData clears all overlays and the image cache
 * before each load, and camera moves asked for while the camera is moving wait until onCameraIdle.
 */
package com.jaldavia.app.views.splash;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.jaldavia.app.ZoomOverlayTileProvider;
import com.jaldavia.app.ads.Ads;
import com.jaldavia.app.api.SplashLastHourRequest;
import com.jaldavia.app.api.SplashRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.BusKt;
import com.jaldavia.app.model.Splash;
import com.jaldavia.app.model.Splash1HourAgo;
import com.jaldavia.app.views.satellite.SatelliteFragment;
import com.jaldavia.app.views.settings.EditFavoritesActivity;
import com.jaldavia.app.views.widget.FluidPrecipChart;

import app.weather.AnalyticsTracker;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import logging.Logger;
import maps.MapController;
import maps.MapGroundOverlay;
import maps.MapGroundOverlayOptions;
import maps.MapMarker;
import maps.MapMarkerOptions;
import maps.MapTileOverlay;
import maps.MapTileOverlayOptions;
import app.map.BaseMapFragment;
import rx.subscriptions.CompositeSubscription;
import rx.android.schedulers.AndroidSchedulers;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import nl.weerplaza.app.R;

public class GoogleMapsSplashFragment extends BaseMapFragment implements FluidPrecipChart.PrecipChartListener {

    public static final LatLng DEFAULT_CENTER = new LatLng(52.1561, 5.3878);

    // Last loaded splash data
    private Splash splashData;
    /**
     * Decoded once in configurePaints and then reused by every marker label, because
     * configurePaints only loads it while it is null.
     */
    private Bitmap locationIcon;
    /**
     * The single location marker: placeMarker removes the previous one before adding a new one,
     * and several methods return early while it is null.
     */
    private MapMarker locationMarker;
    private Paint textPaint;
    private Paint iconPaint;
    protected CheckBox playPauseCheckBox;

    /**
     * Frames from the last successful response, null until the first load; the animator and
     * onIndexChanged both check for null before indexing.
     */
    private List<Splash.Precip> precipList;
    /**
     * The overlay currently visible; showTileLayer makes it fully transparent before switching to
     * another layer.
     */
    private MapTileOverlay currentTileOverlay;
    /**
     * One ground overlay whose image is swapped per frame; clearMap removes it and sets it back to
     * null, so the next image creates a fresh one.
     */
    private MapGroundOverlay radarOverlay;
    /**
     * True between onCameraMoveStarted and onCameraIdle; while set, centerCameraOnPrecip records
     * pendingCameraMove instead of moving.
     */
    private boolean cameraMoveBlocked = false;
    private boolean pendingCameraMove = false;
    /**
     * Keyed by layer name, so each frame's overlay is added to the map once and later shown or
     * hidden only by changing its transparency.
     */
    private HashMap<String, MapTileOverlay> tileOverlays = new HashMap<>();
    /**
     * stopPlayback removes every callback and message on this handler, so anything else posted
     * here would be dropped along with the animation.
     */
    protected final Handler animationHandler = new Handler();
    /**
     * Carries the 5 second retry of refreshData after an empty response; saveState clears it.
     */
    private final Handler delayHandler = new Handler();

    // Animates the precip map overlays
    protected PrecipFrameCallback precipCallback;
    /**
     * Both fields start as the same PrecipAnimator. The two loading methods return early unless
     * precipAnimator is a PrecipAnimator, so assigning another callback type stops all data
     * loading.
     */
    protected PrecipFrameCallback precipAnimator = precipCallback = new PrecipAnimator();

    // References to the precipitation graph view and child views
    View precipGraphView;
    FluidPrecipChart precipChart;
    ImageView splashIcon;
    TextView alertText;
    TextView precipAmountText;
    protected TextView imageTimeText;
    protected View expandView;
    protected RadioGroup splashSelectionGroup;
    protected RadioButton lastHourRadio;
    protected RadioButton nextTwoHoursRadio;

    /**
     * Bitmap descriptors keyed by radar image URL, so frames seen on the first pass are not
     * downloaded again; clearMap empties it.
     */
    private final HashMap<String, BitmapDescriptor> iconCache = new HashMap<>();
    /**
     * Default flag is false to show the full version, true shows the compact one
     */
    protected boolean isCompact = false;

    /**
     * Set once the views are measured to a third of the map height left over by the graph.
     * Example: map 1200 px, graph 600 px gives (1200 - 600) / 3 = 200 px, used to shift the camera
     * centre.
     */
    private int verticalOffset;
    /**
     * Holds the location subscription from onCreate until onDestroy clears it.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Posted on animationHandler to step through the frames one tick at a time; showFrame is also
     * called directly when the user scrubs the chart.
     */
    protected class PrecipAnimator implements Runnable, PrecipFrameCallback {

        /**
         * During the first pass ticks follow each other with no delay and new overlays are added
         * hidden, so every frame is preloaded before looping. After the first wrap, ticks are 500
         * ms apart and frames become visible.
         */
        private boolean isFirstPass = true;
        /**
         * This is the index of the frame last shown. run() increments it before showing, and it starts
         * before frame 0, so after reset() the first frame shown by run() is index 0.
         */
        int frameIndex = -1;

        @Override
        public void showFrame(Integer index) {
            // The chart listener and pending handler ticks can still call in after the fragment is
            // detached, so nothing is touched then.
            if (!isAdded()) {
                return;
            }
            frameIndex = index;
            // get throws for an index outside the list; run checks the bound itself and
            // onIndexChanged checks it before calling.
            final Splash.Precip precip = precipList.get(frameIndex);

            // The regional view uses the HD image as a ground overlay; otherwise the layer name
            // selects a tile overlay.
            if (isRegionalView) {
                loadRadarImage(precip.layerNameHD, isFirstPass);
            } else {
                showTileLayer(precip.layerName, isFirstPass);
            }
            if (locationMarker == null) {
                return;
            }
            // In compact mode createLabelDescriptor returns the bare icon, so the time label is
            // only drawn in the full layout.
            locationMarker.setIcon(createLabelDescriptor(precip.getTime()));
            // The time text and placeholder are only revealed in the full layout and never while
            // the last-hour view is selected.
            if (!isCompact && splashSelectionGroup.getCheckedRadioButtonId() != R.id.last_hour) {
                imageTimeText.setVisibility(View.VISIBLE);
                mapPlaceholder.setVisibility(View.VISIBLE);
            }
            imageTimeText.setText(precip.getTime());
            precipAmountText
                    .setText(precip.getTime() + "\n" + getString(R.string.precip_amount, precip.precipAmount));

            // The chart is only moved after preloading, so the fast first-pass ticks do not make
            // it jump through every frame.
            if (!isFirstPass) {
                precipChart.setAnimationIndex(index);
            }
        }

        @Override
        public void reset() {
            // After this, the next run starts again at frame 0 with a fresh hidden preload pass;
            // clearMap calls it before new data is loaded.
            isFirstPass = true;
            frameIndex = -1;
        }


        @Override
        public void run() {
            // No data yet: the chain stops here without reposting itself, and a later
            // startPlayback has to begin it again.
            if (precipList == null) {
                return;
            }
            // The index is advanced before the bounds check. When it reaches size(), that tick
            // shows nothing, goes back before frame 0 and ends the first pass.
            frameIndex++;
            // Example with 3 frames: ticks show 0, 1 and 2, the fourth tick reaches 3, goes back
            // to -1 and ends the first pass, and the next tick shows 0 again.
            if (frameIndex < precipList.size()) {
                showFrame(frameIndex);
            }
            else {
                frameIndex = -1;
                isFirstPass = false;
            }

            // The delay is chosen after a wrap may have cleared isFirstPass, so the wrap tick
            // itself waits 500 ms and the last frame stays on screen for two intervals each loop.
            // The chain stops when the fragment is not visible to the user.
            if (getUserVisibleHint()) {
                animationHandler.postDelayed(this, isFirstPass ? 0 : 500);
            }
        }

    }

    /**
     * Extends Runnable so the same object can be posted to the handler and also driven frame by
     * frame through showFrame.
     */
    public interface PrecipFrameCallback extends Runnable {
        public void showFrame(Integer index);
        public void reset();
    }


    /**
     * Draws the location icon used for all markers into a bitmap and sets up the paints
     */
    private void configurePaints() {
        final Drawable drawable;
        // The icon is only decoded the first time, while both paints are rebuilt on every call.
        if (locationIcon == null) {
            drawable = ContextCompat.getDrawable(activity, R.drawable.ic_location);
            locationIcon = drawableToBitmap(drawable);
        }

        textPaint = new Paint();
        textPaint.setColor(ContextCompat.getColor(activity, android.R.color.white));
        // setTextSize takes raw pixels, so the label has the same pixel size on every screen
        // density.
        textPaint.setTextSize(40);
        // The black shadow keeps the white label readable over light map areas.
        textPaint.setShadowLayer(2, 0, 0, Color.BLACK);

        iconPaint = new Paint();
        iconPaint.setAntiAlias(true);
        iconPaint.setFilterBitmap(true);
        iconPaint.setDither(true);
    }

    /**
     * Construct a marker label image from the configured location icon and text label
     *
     * @param text The text label to overlay on the marker, centered
     * @return The completed bitmap
     */
    private BitmapDescriptor createLabelDescriptor(String text) {
        // Compact mode skips the label and returns the plain location icon.
        if (isCompact) {
            return BitmapDescriptorFactory.fromBitmap(locationIcon);
        }
        // The bitmap is as wide as the text and as tall as the text size plus the icon. Example:
        // text measuring 100 px, a 48 x 48 icon and size 40 give a 100 x 88 bitmap with the icon
        // drawn at x = 26. The text must measure at least one pixel, because createBitmap rejects
        // a width of zero.
        float textWidth = textPaint.measureText(text);
        int imageWidth = (int) textWidth;
        int imageHeight = (int) (textPaint.getTextSize() + locationIcon.getHeight());
        float iconOffsetX = textWidth / 2 - (locationIcon.getWidth() / 2);
        Bitmap bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(iconOffsetX, 0);
        canvas.drawBitmap(locationIcon, 0, 0, iconPaint);
        // Moves back to the left edge and down to the bottom, so the text baseline sits on the
        // bottom edge of the bitmap.
        canvas.translate(-iconOffsetX, bitmap.getHeight());
        canvas.drawText(text, 0, 0, textPaint);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Converts an Android {@link Drawable} to a {@link Bitmap}
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable hands back its own bitmap; any other drawable is rendered at its
        // intrinsic size and needs a positive one, because createBitmap rejects a zero or negative
        // size.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable
                .getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * The flag is stored in the fragment arguments under "show_tool_bar", so it survives when the
     * fragment is recreated.
     */
    public static GoogleMapsSplashFragment newInstance(boolean showToolBar) {
        GoogleMapsSplashFragment fragment = new GoogleMapsSplashFragment();

        Bundle arguments = new Bundle();
        arguments.putBoolean("show_tool_bar", showToolBar);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Shifts the center upwards while the graph view covers part of the map
     */
    @Override
    protected LatLng getCameraCenter(MapController map) {
        // While the graph covers the lower part of the map, the reported centre is moved up by
        // verticalOffset pixels through a screen projection. Example: an offset of 200 returns the
        // point 200 px above the real camera target.
        if (isGraphVisible()) {
            LatLng cameraPosition = map.getCameraPosition().target;
            Projection projection = map.getProjection();
            Point centerPixel = projection.toScreenLocation(cameraPosition);
            centerPixel.x += 0;
            centerPixel.y -= verticalOffset;
            return projection.fromScreenLocation(centerPixel);
        } else {
            return super.getCameraCenter(map);
        }
    }

    private boolean isGraphVisible() {
        // The graph counts as shown only when its translation is exactly 0; updateGraphLayout
        // animates it to 0 to show it and to its width to hide it, so a graph still sliding in
        // counts as hidden.
        return precipGraphView.getTranslationX() == 0;
    }

    // region Fragment lifecycle
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.debug("onCreate");
        // Location changes are delivered on the main thread because the handler changes views and
        // starts requests; the subscription lives until onDestroy, across view recreation.
        subscriptions.add(
                BusKt.getSplashLocationPublisher()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onLocationUpdate));
    }

    @Override
    public void onDestroy() {
        subscriptions.clear();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Subclasses of SatelliteFragment inherit this class but do not report this screen view.
        if (!(this instanceof SatelliteFragment)) {
            AnalyticsTracker.INSTANCE
                .trackScreenView(GoogleMapsSplashFragment.class.getSimpleName(), "/regenradar/");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        favoritesButton = view.findViewById(R.id.location_button);
        playPauseCheckBox = view.findViewById(R.id.play_pause);
        precipGraphView = view.findViewById(R.id.precipiation_graph);
        precipChart = view.findViewById(R.id.precip_chart);
        splashIcon = view.findViewById(R.id.graph_splash_icon);
        alertText = view.findViewById(R.id.graph_alert_text);
        precipAmountText = view.findViewById(R.id.precip_amount);
        imageTimeText = view.findViewById(R.id.image_time);
        expandView = view.findViewById(R.id.expand);
        splashSelectionGroup = view.findViewById(R.id.splash_selection_group);
        lastHourRadio = view.findViewById(R.id.last_hour);
        nextTwoHoursRadio = view.findViewById(R.id.next_two_hours);

        expandView.setOnClickListener(this::onExpandClicked);

        playPauseCheckBox.setOnClickListener(this::onPlayPauseClicked);
        favoritesButton.setOnClickListener(this::onLocationButtonClicked);
    }

    /**
     * Switching views reloads without cancelling pending requests and without moving the graph,
     * since both flags are false.
     */
    private void onSplashSelected(RadioGroup group, int checkedId) {
        loadSelectedData(false, false);
    }

    private void onLocationUpdate(JaldaViaLocation location) {
        Logger.debug("Going to %f,%f at zoomLevel %f", location.latitude, location.longitude, location.zoomLevel);
        // The location is stored first, so reloadData and the requests it starts read the new
        // location.
        locationManager.setSelectedLocation(location);
        reloadData();
    }

    private void onPlayPauseClicked(View view) {
        onPlayPauseToggled((CheckBox)view);
    }

    private void onLocationButtonClicked(View view) {
        openFavorites();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Compact mode keeps the expand handle and the graph hidden.
        if (!isCompact) {
            expandView.setVisibility(View.VISIBLE);
            precipGraphView.setVisibility(View.VISIBLE);
        }
        splashSelectionGroup.setVisibility(View.VISIBLE);
        // Must run before any marker is placed, since createLabelDescriptor needs textPaint and
        // locationIcon.
        configurePaints();
        precipChart.setListener(this);

        precipGraphView.post(new Runnable() {
            @Override
            public void run() {
                View map = mapFragment == null ? null : mapFragment.getView();
                // The layout is retried once a second until the map exists, the graph has a width
                // and the map is at least as tall as the graph.
                if (map == null || precipGraphView.getWidth() == 0
                        || map.getHeight() < precipGraphView.getHeight()) {
                    // Views haven't been measured yet
                    precipGraphView.postDelayed(this, 1000);
                    return;
                }
                // Starts the graph pushed to the right by its own width, which is the hidden state
                // updateGraphLayout also uses.
                precipGraphView.setX(precipGraphView.getWidth());
                verticalOffset = (map.getHeight() - precipGraphView.getHeight()) / 3;

                // The expand handle overlaps the graph's left edge by a third of its own width and
                // is centred on the graph's top edge.
                expandView.setX(precipGraphView.getX() - expandView.getWidth() / 1.5f);
                expandView.setY(precipGraphView.getY() - expandView.getHeight() / 2f);
            }
        });

        splashSelectionGroup.setOnCheckedChangeListener(this::onSplashSelected);
    }

    private void onLastHourLoaded(Splash1HourAgo splash1HourAgo) {
        // Play the animation
        precipList = splash1HourAgo.precip;
        // An empty list or a first frame with neither layer name shows a no-data message and
        // retries in 5 seconds; the chart and playback still start, and with an empty list the
        // animator only wraps on each tick.
        if (precipList.size() == 0 ||
                (TextUtils.isEmpty(precipList.get(0).layerName) &&
                        TextUtils.isEmpty(precipList.get(0).layerNameHD))) {
            showStatusMessageRes(R.drawable.ic_warning_message, R.string.widget_no_data, 1, true);
            delayHandler.postDelayed(this::refreshData,5000);
        }


        precipChart.setPrecipitation(precipList);
        startPlayback();
        // The last-hour view hides the expand handle and placeholder and slides the graph out
        // without moving the camera.
        expandView.setVisibility(View.GONE);
        mapPlaceholder.setVisibility(View.GONE);
        updateGraphLayout(false, false);
    }

    private static void onLastHourError(VolleyError volleyError) {
    }

    private void onSplashLoaded(boolean userSelected, boolean needToUpdateGraph, Splash splash) {
        precipList = splash.precip;
        final boolean locationChanged;
        // secondaryType is the tile URL template that showTileLayer fills in, so it must be set
        // before playback starts.
        loadZoomAreas(splash.metadata);
        secondaryType = splash.metadata.endpoint;

        if (precipList.size() == 0 ||
                (TextUtils.isEmpty(precipList.get(0).layerName) &&
                        TextUtils.isEmpty(precipList.get(0).layerNameHD))) {
            showStatusMessageRes(R.drawable.ic_warning_message, R.string.widget_no_data, 1, true);
            delayHandler.postDelayed(this::refreshData,5000);
        }

        // Add a marker for the site location
        LatLng locationLatLng;
        // In current-location mode the marker goes on the device location, and none is placed if
        // that is null; otherwise it goes on the coordinates returned by the server.
        if (isCurrentLocation()) {
            if (getCurrentLocation() != null) {
                locationLatLng = getCurrentLocation().toLatLng();
                placeMarker(locationLatLng);
            }
        } else {
            locationLatLng = new LatLng(splash.summary.lat, splash.summary.lon);
            placeMarker(locationLatLng);
        }

        // The first response always counts as a change because splashData is still null; the flag
        // later stops an unchanged header from being skipped after a move.
        if (splashData != null &&
                splashData.summary.lat == splash.summary.lat &&
                        splashData.summary.lon == splash.summary.lon) {
            locationChanged = false;
        } else {
            locationChanged = true;
        }

        // Set textual information
        splashData = splash;
        precipChart.setPrecipitation(precipList);
        // For an unavailable site the controls are hidden, a message is shown and playback is not
        // started; clearMap in loadSelectedData has already stopped it.
        if (!splash.summary.available) {
            // Site not available
            expandView.setVisibility(View.GONE);
            imageTimeText.setVisibility(View.GONE);
            mapPlaceholder.setVisibility(View.INVISIBLE);
            playPauseCheckBox.setVisibility(View.INVISIBLE);
            if (getCurrentLocation() != null) {
                showStatusMessage(R.drawable.ic_warning_message,
                        String.format(getString(R.string.not_available), getCurrentLocation().name),
                        1, true);
            }

            updateGraphLayout(false, userSelected);
            return;
        } else {
            if (!isCompact) {
                expandView.setVisibility(View.VISIBLE);
                playPauseCheckBox.setVisibility(View.VISIBLE);
            }
            startPlayback();
        }

        // Countries and continents keep playback running but hide the controls, the placeholder
        // and the time text.
        if (getCurrentLocation() != null && getCurrentLocation().isCountryOrContinent) {
            expandView.setVisibility(View.GONE);
            playPauseCheckBox.setVisibility(View.GONE);
            mapPlaceholder.setVisibility(View.GONE);
            imageTimeText.setVisibility(View.GONE);
        }
        // Only red and orange summaries slide the graph in; any other colour slides it out.
        if (needToUpdateGraph) {
            updateGraphLayout(splash.summary.color.equals("red") || splash.summary.color.equals("orange"),
                    userSelected);
        }

        // Everything below needs resources and a context, so it only runs while attached.
        if (!isAdded()) {
            Logger.debug("not added, returning");
            return;
        }
        // The summary text selects a string resource named "splash_" plus that text; when there is
        // none the id is 0 and the raw text is shown.
        int statusTextResourceId = getResources().getIdentifier(
                "splash_" + splash.summary.text, "string", activity.getPackageName());

        String splashStatusText = splash.summary.text;
        if (statusTextResourceId != 0) {
            String time = "--:--";
            try {
                // The start time is in seconds and is turned into milliseconds. A value that is
                // not a number is logged, and any value of 0 or less keeps "--:--".
                long rainStartTime = Long.parseLong(splash.summary.rainStartTime);
                if ( rainStartTime > 0) {
                    Calendar timeOfRain = Calendar.getInstance();
                    timeOfRain.setTimeInMillis(rainStartTime * 1000l);
                    time = getString(R.string.date_format,
                            timeOfRain.get(Calendar.HOUR_OF_DAY),
                            timeOfRain.get(Calendar.MINUTE));
                }
            } catch (NumberFormatException ex) {
                Logger.error(ex);
            }

            // The resource is formatted with the time as its argument.
            splashStatusText = getResources().getString(statusTextResourceId, time);
        }

        // Nothing below runs when both the text and the location are unchanged.
        if (headerSubtitle.getText().equals(splashStatusText) && !locationChanged) {
            return;
        }

        headerSubtitle.setText(splashStatusText);
        alertText.setText(splashStatusText);

        // Set splash icons depending on current status
        int background;
        int drawable;
        int color;
        // Red means active, orange means pre-warning, and any other colour, including an unknown
        // one, uses the inactive set.
        switch (splash.summary.color) {
            case "red":
                background = R.drawable.splash_active_background;
                drawable = R.drawable.ic_splash;
                color = R.color.splash_warning_active;
                break;
            case "orange":
                background = R.drawable.splash_warning_background;
                drawable = R.drawable.ic_splash;
                color = R.color.splash_pre_warning_active;
                break;
            default:
                background = R.drawable.splash_inactive_background;
                drawable = R.drawable.ic_no_splash;
                color = R.color.splash_warning_inactive;
        }

        mapPlaceholder.setBackgroundResource(background);
        headerImage.setImageResource(drawable);
        splashIcon.setBackgroundColor(ContextCompat.getColor(getContext(), color));
        splashIcon.setImageResource(drawable);
    }

    /**
     * Logs the error, places the marker and shows a temporary-unavailable message
     *
     * @param volleyError The error thrown by the requester
     */
    private void onSplashError(VolleyError volleyError) {
        Logger.error(volleyError);

        // The marker is still placed on error, so the location stays visible on the map.
        if (getCurrentLocation() != null) {
            placeMarker(getCurrentLocation().toLatLng());
        }

        final Context context = getContext();
        // The message is only shown while a context exists, that is while the fragment is
        // attached.
        if (context != null) {
            status.StatusMessage.show(this, R.drawable.ic_warning_message,
                    context.getString(R.string.temporary_not_available), 1, true, true);
        }
    }

    public void onExpandClicked(View view) {
        // Toggles the graph and always moves the camera with it.
        updateGraphLayout(!isGraphVisible(), true);
    }

    /**
     * Loads a radar image and shows it as a ground overlay
     */
    private void loadRadarImage(final String url, final boolean animate) {
        // Nothing is loaded for a null URL or while the activity is finishing.
        if (url == null || activity.isFinishing()) {
            return;
        }

        // A cached URL is shown at once; both Glide callbacks below fill this cache, so later
        // passes through the frames use it.
        if (iconCache.containsKey(url)) {
            showOverlay(iconCache.get(url), url, animate);
            return;
        }

        GenericRequestBuilder requestBuilder;
        SimpleTarget target;
        // Check if it is a gif or not and construct requestBuilder and target accordingly
        if (url.endsWith(".gif")) {
            requestBuilder = Glide.with(getContext())
                    .load(url)
                    .asGif();

            target = new SimpleTarget<GifDrawable>() {
                @Override
                public void onResourceReady(GifDrawable resource, GlideAnimation<? super GifDrawable> glideAnimation) {

                    final BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(resource.getFirstFrame());
                    iconCache.put(url, bitmapDescriptor);
                    showOverlay(bitmapDescriptor, url, animate);
                }
            };
        }
        else {
            // Other images are loaded as bitmaps
            requestBuilder = Glide.with(getContext())
                    .load(url)
                    .asBitmap();

            target = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {

                    final BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
                    iconCache.put(url, bitmapDescriptor);
                    showOverlay(bitmapDescriptor, url, animate);
                }
            };
        }

        // The load is asynchronous, so showOverlay runs later from the callback.
        requestBuilder.into(target);
    }


    /**
     * Moves the camera so the marker stays visible above the graph view.
     * <p/>
     * While the camera is moving the move is stored and done once the camera is idle.
     */
    private void centerCameraOnPrecip() {
        if (locationMarker == null) return;
        if (cameraMoveBlocked) {
            pendingCameraMove = true;
        } else {
            // The target is moved down by verticalOffset, the reverse of getCameraCenter, so the
            // marker appears that many pixels above the centre, clear of the graph. Example:
            // offset 200 puts the marker 200 px above the middle of the map.
            LatLng cameraPosition = locationMarker.getPosition();
            Projection projection = googleMap.getProjection();
            Point centerPixel = projection.toScreenLocation(cameraPosition);
            centerPixel.y += verticalOffset;
            LatLng newCenter = projection.fromScreenLocation(centerPixel);

            // The 750 ms animation itself fires onCameraMoveStarted, so moves asked for during it
            // are deferred to onCameraIdle.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(newCenter,
                    preferredZoomLevel), 750, null);
        }
    }

    private void showOverlay(BitmapDescriptor bitmapDescriptor, String url, boolean animate) {
        // The first image creates the overlay over the southWest to northEast bounds with its
        // bottom-left corner as anchor, and is shown even during preloading. After that an image
        // replaces the current one only outside the first pass.
        if( radarOverlay == null){
            MapGroundOverlayOptions groundOverlayOptions = new MapGroundOverlayOptions()
                    .image(bitmapDescriptor)
                    .anchor(0,1)
                    .positionFromBounds(new LatLngBounds(southWest, northEast));
            radarOverlay = googleMap.addGroundOverlay(groundOverlayOptions);
            radarOverlay.setZIndex(1);
        } else {
            if(!animate){
                radarOverlay.setImage(iconCache.get(url));
            }
        }
    }

    /**
     * Transform the map view depending on whether the user has selected
     * to view the precipitation graph and image or not
     *
     * @param warning    Whether the graph should be shown
     * @param setToDefaultZoom Whether the camera should be moved along with the change
     */
    private void updateGraphLayout(boolean warning, final boolean setToDefaultZoom) {
        // Compact mode and a detached fragment leave the layout as it is.
        if (isCompact || getActivity() == null) return;
        final Resources resources = getResources();
        // The button backgrounds follow the warning flag even when the graph stays hidden.
        final Drawable lastHourBackground = resources
            .getDrawable(warning ? R.drawable.ic_last_hour_graph_showing : R.drawable.ic_last_hour);
        lastHourRadio.setBackground(lastHourBackground);
        final Drawable nextHourBackground = resources.getDrawable(
            warning ? R.drawable.ic_next_two_hours_graph_showing : R.drawable.ic_next_two_hours);
        nextTwoHoursRadio.setBackground(nextHourBackground);
        final Drawable playPauseBackground = resources
            .getDrawable(warning ? R.drawable.ic_anim_pause_play_graph_showing : R.drawable.ic_anim_pause_play);
        playPauseCheckBox.setBackground(playPauseBackground);
        // The graph is only shown for a warning at a known location that is not a country or
        // continent; every other case takes the hide branch.
        if (warning && getCurrentLocation() != null && !getCurrentLocation().isCountryOrContinent) {
            // Show the graph
            expandView.animate()
                    .translationX(-expandView.getWidth() / 3)
                    .rotation(180)
                    .start();
            precipGraphView.animate()
                    .translationX(0)
                    .start();
            mapPlaceholder.animate()
                    .alpha(0);
            // The time text moves up by the placeholder's height while the placeholder fades out.
            imageTimeText.animate().translationY(-mapPlaceholder.getHeight());
            if (setToDefaultZoom) centerCameraOnPrecip();
        } else {
            // Hide the graph
            imageTimeText.animate().translationY(0);
            expandView.animate()
                    .translationX(precipGraphView.getWidth() - expandView.getWidth() / 1.5f)
                    .rotation(0)
                    .start();
            precipGraphView.animate()
                    .translationX(precipGraphView.getWidth())
                    .start();
            mapPlaceholder.animate()
                    .alpha(1);

            // Hiding jumps to the marker at the preferred zoom without animation.
            if (setToDefaultZoom && locationMarker != null) {
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition
                        .fromLatLngZoom(locationMarker.getPosition(),
                                preferredZoomLevel)));
            }
        }
    }

    // endregion


    // region Networking
    private void loadLastHourData() {
        // Nothing is requested without a location or when the animator has been replaced.
        if (getCurrentLocation() == null || !(precipAnimator instanceof PrecipAnimator)) {
            return;
        }
        final Request<Splash1HourAgo> request = new SplashLastHourRequest(
                getCurrentLocation(),
                isRegionalView,
                splash1HourAgo -> onLastHourLoaded(splash1HourAgo),
                volleyError -> onLastHourError(volleyError));
        // Caching is off so every load is fresh; the tag lets loadSelectedData cancel it with
        // cancelAll(this).
        request.setShouldCache(false);
        request.setTag(this);
        GlobalRequestQueue.get().add(request);
    }

    /**
     * loadSelectedData passes its reload flag as needToUpdateGraph and its own needToUpdateGraph
     * as userSelected.
     */
    private void loadNextTwoHoursData(boolean needToUpdateGraph, boolean userSelected) {
        if (getCurrentLocation() == null || !(precipAnimator instanceof PrecipAnimator)) {
            return;
        }
        final Request<Splash> request = new SplashRequest(getCurrentLocation(), isRegionalView,
                splash -> onSplashLoaded(userSelected, needToUpdateGraph, splash),
                volleyError -> onSplashError(volleyError));
        request.setShouldCache(false);
        request.setTag(this);
        GlobalRequestQueue.get().add(request);
    }
    // endregion


    // region Map Fragment
    @Override
    protected String getTitle() {
        return getString(R.string.nav_splash);
    }

    @Override
    protected void reloadData() {
        loadData(true);
    }

    @Override
    public void loadData(boolean reload) {
        if (getCurrentLocation() == null) return;
        final JaldaViaLocation loc = getCurrentLocation();

        if (loc == null || googleMap == null || mapContainer == null || favoritesButton == null) {
            return;
        }

        // User selected a country or continent, so use preferred zoom level
        if (loc.isCountryOrContinent && loc.zoomLevel > 0) {
            preferredZoomLevel = loc.zoomLevel;
        }
        // When the graph is shown the camera is offset so the marker stays above it; otherwise it
        // centres on the location directly.
        if (isGraphVisible()) {
            // Account for the graph view occupying part of the map view
            centerCameraOnPrecip();
        }
        else {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    loc.toLatLng(), preferredZoomLevel));
        }
        favoritesButton.setText(loc.name);
        mapContainer.animate().alpha(1);

        // Only a reload cancels pending requests, clears the map and fetches again; otherwise the
        // camera, button text and fade are all that change.
        if (reload) {
            refreshData();
        }
        locateButton.setVisibility(View.GONE);
    }

    /**
     * Selects the next two hours view
     */
    @Override
    protected void onLocationUpdated() {
        // Checking the button fires the group listener and reloads, but only when it was not
        // already checked.
        nextTwoHoursRadio.setChecked(true);
    }

    /**
     * Keeps the expand view aligned with the graph view
     */
    @Override
    protected void onMapHeightChanged(int height) {
        // Keeps the handle centred on the graph's top edge after the map height changes.
        expandView.setY(precipGraphView.getY() - expandView.getHeight() / 2f);
    }

    /**
     * This is fired when clicking the location button
     */
    @Override
    public void openFavorites() {
        // Favorites open with request code 1.
        startActivityForResult(new Intent(activity, EditFavoritesActivity.class), 1);
    }

    @Override
    protected void onRegionChanged(boolean isRegional) {
        // The regional flag decides between tile overlays and ground images, so the map is cleared
        // and reloaded.
        loadSelectedData(false, false);
    }

    @Override
    protected void onCameraMoveStarted() {
        cameraMoveBlocked = true;
    }

    @Override
    protected void onCameraIdle() {
        cameraMoveBlocked = false;
        // A move that was asked for during the animation runs once here, then the flag is cleared.
        if (pendingCameraMove) {
            pendingCameraMove = false;
            centerCameraOnPrecip();
        }
    }

    /**
     * Reloads the splash data for the currently selected site.
     */
    @Override
    protected void refreshIfNeeded() {
        super.refreshIfNeeded();
        if (getCurrentLocation() == null) {
            return;
        }
        favoritesButton.setText(getCurrentLocation().name);

        // Both flags are true only while the locate button is hidden, which cancels pending
        // requests and updates the graph.
        loadSelectedData(locateButton.getVisibility() == View.GONE,
                locateButton.getVisibility() == View.GONE);
    }

    @Override
    public void onMapReady(MapController googleMap) {
        // Only for the first map, the camera starts on the current location; this runs before
        // super.onMapReady.
        if (this.googleMap == null) {
            JaldaViaLocation start = getCurrentLocation();
            if (start != null) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    start.toLatLng(), preferredZoomLevel));
            }
        }

        // A different map instance hides the time text until a frame shows it again.
        if(this.googleMap != googleMap) {
            imageTimeText.setVisibility(View.INVISIBLE);
        }

        super.onMapReady(googleMap);
    }

    /**
     * Checks the precipitation map view buttons and loads selected data
     */
    protected void refreshData() {
        // Cancels pending requests and updates the graph as well as reloading.
        loadSelectedData(true, true);
    }

    /**
     * Clears the map and loads the data for the checked view
     *
     * @param needToUpdateGraph Whether pending requests are cancelled first
     */
    protected void loadSelectedData(boolean reload, boolean needToUpdateGraph) {
        // Requests tagged with this fragment are cancelled, so a late response cannot overwrite
        // the new data.
        if (needToUpdateGraph) {
            GlobalRequestQueue.get().cancelAll(this);
        }
        // Playback is stopped and overlays are removed before loading; when neither radio button
        // is checked the map stays empty.
        clearMap();

        switch (splashSelectionGroup.getCheckedRadioButtonId()) {
            case R.id.next_two_hours:
                loadNextTwoHoursData(reload, needToUpdateGraph);
                break;
            case R.id.last_hour:
                loadLastHourData();
                break;
        }
    }

    protected void placeMarker(LatLng latLng) {
        if( googleMap == null) {
            return;
        }

        // Only one marker exists at a time.
        if (locationMarker != null) {
            locationMarker.remove();
        }

        final MapMarkerOptions options = new MapMarkerOptions().
                position(latLng).anchor(0.5f, 0.25f);
        locationMarker = googleMap.addMarker(options);
        // The marker shows "--:--" until the first frame sets its time label.
        locationMarker.setIcon(createLabelDescriptor("--:--"));
        if (getCurrentLocation() != null) {
            // Countries and continents keep the marker hidden.
            locationMarker.setVisible(!getCurrentLocation().isCountryOrContinent);
        }
    }

    @Override
    public void onTouchStarted() {
        // Scrubbing the chart pauses the animation; showFrame updates frameIndex, so playback
        // resumes from the frame left on screen.
        stopPlayback();
    }

    @Override
    public void onTouchEnded() {
        startPlayback();
    }

    /**
     * Starts animation again
     */
    protected void startPlayback() {
        // Stopping first ensures only one tick chain is posted at a time.
        stopPlayback();
        // A fragment not visible to the user does not play, and the checkbox stays unchecked.
        if (!getUserVisibleHint()) {
            return;
        }
        playPauseCheckBox.setChecked(true);
        animationHandler.post(precipAnimator);
    }

    /**
     * Stops the animation
     */
    protected void stopPlayback() {
        playPauseCheckBox.setChecked(false);
        // A null token removes every callback and message posted to the handler.
        animationHandler.removeCallbacksAndMessages(null);
    }

    void onPlayPauseToggled(CheckBox checkBox) {
        if (checkBox.isChecked()) {
            startPlayback();
        }
        else {
            stopPlayback();
        }
    }

    @Override
    public void onIndexChanged(int index) {
        // Indexes past the end of the list are ignored, and so is any index while no data is
        // loaded.
        if (precipList == null || index > precipList.size() - 1) {
            return;
        }
        precipGraphView.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
        precipAnimator.showFrame(index);
    }

    protected void showTileLayer(final String layer, final boolean animate) {
        // The previous layer is hidden by full transparency rather than removed, so it stays
        // loaded for the next loop.
        if (currentTileOverlay != null) {
            currentTileOverlay.setTransparency(1);
        }
        currentTileOverlay = tileOverlays.get(layer);
        if (currentTileOverlay == null) {
            // The tile overlay is not added yet on the map, do it now
            currentTileOverlay = this.googleMap.addTileOverlay(new MapTileOverlayOptions()
                    .tileProvider(new ZoomOverlayTileProvider(new UrlTileProvider(256, 256) {

                        @Override
                        public synchronized URL getTileUrl(int x, int y, int zoom) {
                            try {
                                final String url = secondaryType
                                        .replace("{t}", layer)
                                        .replace("{z}", Integer.toString(zoom))
                                        .replace("{x}", Integer.toString(x))
                                        .replace("{y}", Integer.toString(y));
                                return new URL(url);
                            } catch (MalformedURLException e) {
                                Logger.error(e);
                                // A template that does not form a valid URL is logged and ends in
                                // an AssertionError.
                                throw new AssertionError(e);
                            }
                        }
                    }, this)));
            // A new overlay stays hidden during preloading and is shown at once otherwise.
            currentTileOverlay.setTransparency(animate ? 1 : 0);
            currentTileOverlay.setZIndex(1);
            currentTileOverlay.setVisible(true);
            tileOverlays.put(layer, currentTileOverlay);
        }
        else {
            // An existing overlay is only made visible outside preloading.
            if (!animate) {
                currentTileOverlay.setTransparency(0);
            }
        }
    }

    @Override
    protected void saveState() {
        // Playback, the pending retry and all overlays are cleared before the base class saves its
        // state.
        stopPlayback();
        delayHandler.removeCallbacksAndMessages(null);
        clearMap();

        super.saveState();
    }

    protected void clearMap() {
        // The animator is reset as well, so the next data starts with a fresh preload pass from
        // frame 0.
        stopPlayback();
        precipAnimator.reset();
        if(radarOverlay != null){
            radarOverlay.remove();
            radarOverlay = null;
        }
        // The cache is emptied with the overlays because its URLs belong to the data being
        // cleared.
        iconCache.clear();
        if (tileOverlays != null) {
            for (MapTileOverlay tileOverlay : tileOverlays.values()) {
                tileOverlay.remove();
            }
            tileOverlays.clear();
        }
    }

    @Override
    protected Ads.TargetZone getAdTargetZone() {
        return Ads.TargetZone.WEERPLAZA_BUIENRADAR;
    }

    @Override
    protected int getAdLabelResId() {
        return R.string.zone_banner_footer;
    }

    public void refreshIfVisible() {
        // Only current-location mode forces a refresh.
        if (isCurrentLocation()) {
            forceRefresh();
        }
    }
    // endregion

}
