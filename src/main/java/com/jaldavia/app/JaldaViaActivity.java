/*
 * Hosts the main screen: a five-page ViewPager2 switched by a bottom navigation bar, plus an
 * end-side drawer of secondary screens, and routes launch intents and deep links to tabs or
 * separate activities. onCreate sends the user to region selection when no region is saved.
 * Otherwise it builds the views, season-dependent menus and pager, posts any saved location as a
 * sticky EventBus event, then handles the launch intent; onNewIntent handles later intents the
 * same way. A country deep link goes through two chained Volley requests before the splash map
 * opens. The pager adapter reads the bottom menu by position to pick each page's fragment, so menu
 * order and page index must line up.
 */
package com.jaldavia.app;

import de.greenrobot.event.EventBus;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.jaldavia.app.ads.Ads;
import com.jaldavia.app.api.LocationByLatLonSearchRequest;
import com.jaldavia.app.api.latLongForCountryRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.intro.WeatherplazaIntroActivity;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.BusKt;
import com.jaldavia.app.model.Flash;
import com.jaldavia.app.model.LatLongResponse;
import com.jaldavia.app.services.fcm.FCMMessagingService;
import com.jaldavia.app.services.fcm.PushNotificationsService;
import com.jaldavia.app.views.CurrentAndExtremesActivity;
import com.jaldavia.app.views.EnsemblesActivity;
import com.jaldavia.app.views.RegionCheckerActivity;
import com.jaldavia.app.views.base.LocationBaseActivity;
import com.jaldavia.app.views.faq.FaqAndFeedbackActivity;
import com.jaldavia.app.views.maps.GoogleMapsFlashActivity;
import com.jaldavia.app.views.maps.GoogleMapsFlashFragment;
import com.jaldavia.app.views.galderel.GaldeRelActivity;
import com.jaldavia.app.views.satellite.SatelliteActivity;
import com.jaldavia.app.views.satellite.SatelliteFragment;
import com.jaldavia.app.views.settings.SettingsActivity;
import com.jaldavia.app.views.splash.GoogleMapsSplashActivity;
import com.jaldavia.app.views.splash.GoogleMapsSplashFragment;
import com.jaldavia.app.views.subscriptions.SubscribeActivity;
import com.jaldavia.app.views.webview.NativeAdsWebViewActivity;
import com.jaldavia.app.views.webview.WebViewFragment;

import consent.ConsentManager;

import app.databinding.MainDrawerBinding;

import rx.subscriptions.CompositeSubscription;

import app.weather.feed.PagerHost;

import app.fragments.LocationPickerFragment;
import app.fragments.LocationsFragment;

import rx.functions.Action1;

import java.util.Calendar;
import java.util.List;

import logging.Logger;

import nl.weerplaza.app.R;

import subscription.SubscriptionManager;
import subscription.SubscriptionState;

import app.weather.AnalyticsTracker;
import app.weather.CurrentLocationStore;
import app.weather.SeasonUtils;

public class JaldaViaActivity extends LocationBaseActivity
        implements
        BottomNavigationView.OnNavigationItemSelectedListener,
        NavigationView.OnNavigationItemSelectedListener,
        LocationPickerFragment.Listener,
        WebViewFragment.HostListener,
        SubscriptionManager.SubscriptionStateListener,
        PagerHost {

    /**
     * Created lazily by setupViewPager; onPermissionsGranted sets it to null so the next setup
     * builds a fresh adapter.
     */
    private SectionsPagerAdapter pagerAdapter;
    /**
     * The pager that hosts the section contents.
     */
    ViewPager2 viewPager;
    /**
     * Each item's order in this menu doubles as the pager page index used in
     * onNavigationItemSelected and by the adapter.
     */
    BottomNavigationView bottomNavigation;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    /**
     * Carried through saved instance state under the "title" key; within this class it is only
     * restored and written back out.
     */
    private int savedTitleIndex;
    private MainDrawerBinding binding;
    /**
     * One-shot URL set by the news deep link and handed out once through getPendingUrl.
     */
    private String pendingUrl;
    /**
     * Region as read in onCreate; onResume compares it with the stored setting to detect a change
     * made on another screen.
     */
    private String region;
    /**
     * Holds the Rx subscription to the splash-location publisher made in onCreate; it is
     * unsubscribed in onDestroy.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Picks the winter or regular bottom menu from today's date. Because the adapter maps
     * positions to item ids through this menu, the choice decides which fragment each page gets.
     */
    private int getBottomNavigationMenu() {
        Calendar calendar = Calendar.getInstance();
        return SeasonUtils.isWinter(calendar)
                ? R.menu.bottom_navigation_nl_winter : R.menu.bottom_navigation_nl;
    }

    private String getSavedRegion() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to an empty string when nothing is stored; onCreate reads empty as "no region
        // chosen yet".
        return preferences.getString(getString(R.string.pref_key_region), "");
    }

    /**
     * Same seasonal choice for the drawer menu, made independently of the bottom menu.
     */
    private int getNavigationMenu() {
        Calendar calendar = Calendar.getInstance();
        return SeasonUtils.isWinter(calendar) ? R.menu.nav_menu_nl_winter : R.menu.nav_menu_nl;
    }

    /**
     * Routes a launch or new intent by its action string. Notification-style actions select a tab,
     * show a dialog or open a web view. Any other action with a "url" extra opens that URL in a
     * web view.
     */
    private void handleIntent(Intent intent) {
        // The null-action guard also matters for the switch below, since switching on a null
        // String throws a NullPointerException.
        if (intent == null || intent.getAction() == null) {
            return;
        }

        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            // The activity was launched from the recent apps screen.
            // Don't handle the intent again as we don't want to show old intents
            return;
        }

        String action = intent.getAction();
        String url = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");
        JaldaViaLocation location = intent.getParcelableExtra("location");
        Flash flash = (Flash) intent.getSerializableExtra("flash_location");

        // The location goes onto this activity's own intent and into CurrentLocationStore, so code
        // that later reads either one sees it.
        if (location != null) {
            Intent mainIntent = getIntent();
            mainIntent.putExtra("location", location);

            CurrentLocationStore store = new CurrentLocationStore(this);
            store.setSelectedLocation(location);
        }

        switch (action) {
            case "com.jaldavia.app.FLASH_ALARM":
                showFlash(location, flash);
                break;
            case "com.jaldavia.app.SPLASH_ALARM":
                // Location may be null here; onLocationChanged then only selects the splash tab or
                // opens the splash activity with the stored location.
                onLocationChanged(location);
                break;
            case "com.jaldavia.app.MESSAGE_ALARM":
                // A non-blank URL opens a web view; a missing or blank one falls through to a
                // plain dialog built from the title and message extras.
                if (url != null && !url.trim().isEmpty()) {
                    if (!url.startsWith("http")) {
                        url = "https://" + url;
                    }
                    startActivity(new Intent(this, NativeAdsWebViewActivity.class)
                            .putExtra("title", title)
                            .putExtra("url", url)
                    );
                } else {
                    // Title and message are each set only when present; the OK button has no
                    // listener, so it just dismisses the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
                    String titleText = intent.getStringExtra("title");
                    String message = intent.getStringExtra("message");
                    if (titleText != null) {
                        builder.setTitle(titleText);
                    }
                    if (message != null) {
                        builder.setMessage(message);
                    }
                    builder.setPositiveButton(android.R.string.ok, null)
                            .show();
                }
                break;
            default:
                // For unknown actions without a "url" extra, nothing happens.
                if (url != null) {
                    startActivity(new Intent(this, NativeAdsWebViewActivity.class)
                            .putExtra("title", intent.getStringExtra("title"))
                            .putExtra("url", url)
                    );
                }
                break;
        }
    }

    /**
     * Records a non-fatal in Crashlytics naming the country; the Volley error itself is not
     * attached.
     */
    private static void reportSplashDeepLinkError(String country, VolleyError error) {
        FirebaseCrashlytics
                .getInstance()
                .recordException(new Exception("error showing splash from deeplink for country => " + country));
    }

    /**
     * Final step of the country lookup: merges the country response into the found location. The
     * zoom is one step further out than the response's, e.g. 6 becomes 5, and the location is
     * flagged as a country or continent before the splash activity opens.
     */
    private void openSplashForLocation(LatLongResponse locationResponse, JaldaViaLocation location) {
        location.zoomLevel = locationResponse.zoomLevel - 1;
        location.name = locationResponse.name;
        location.isCountryOrContinent = true;

        startActivity(new Intent(JaldaViaActivity.this, GoogleMapsSplashActivity.class)
                .putExtra("location", location));
    }

    /**
     * Second step: a reverse search on the country's latitude and longitude yields a
     * JaldaViaLocation. The same error listener is reused, so a failure in either request is
     * reported the same way.
     */
    private void searchLocationForCountry(Response.ErrorListener errorListener, LatLongResponse locationResponse) {
        GlobalRequestQueue.get().add(
                new LocationByLatLonSearchRequest(locationResponse.latitude, locationResponse.longitude,
                        location -> JaldaViaActivity.this.openSplashForLocation(locationResponse, location),
                        errorListener)
        );
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }

        // getInt returns 0 when the key is missing.
        savedTitleIndex = savedInstanceState.getInt("title");
    }

    static void setNavigationIconSize(BottomNavigationView bottomNavigationView, int iconSize) {
        bottomNavigationView.setItemIconSize(iconSize);
    }

    /**
     * Sets the pager up for using it
     */
    private void setupViewPager() {
        Logger.debug("setupViewPager");

        // Reuses an existing adapter. A fresh one is only built after pagerAdapter has been
        // cleared.
        if (pagerAdapter == null) {
            pagerAdapter = new SectionsPagerAdapter(this);
        }
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side of the current one alive; from page 0, pages 1 to 3
        // stay created.
        viewPager.setOffscreenPageLimit(3);
        // Swiping is disabled, so pages change only through the bottom navigation.
        viewPager.setUserInputEnabled(false);
    }

    /**
     * First step: resolves a country name to coordinates and a zoom level, then hands off to
     * searchLocationForCountry. One error listener is shared by both requests.
     */
    private void lookupCountry(String country) {
        Response.ErrorListener errorListener = error -> reportSplashDeepLinkError(country, error);
        GlobalRequestQueue.get().add(
                new latLongForCountryRequest(country,
                        locationResponse -> JaldaViaActivity.this.searchLocationForCountry(errorListener, locationResponse),
                        errorListener)
        );
    }

    private void trackScreen(String screen) {
        AnalyticsTracker.INSTANCE.setCurrentScreen(this, screen);
    }

    /**
     * Opens the screen that belongs to a received deep link; unknown links are reported.
     */
    protected void handleDeepLink(Uri deepLink) {
        // Accepts only the app's own host or a subdomain of it. Any other link, including one with
        // no host, is recorded as a non-fatal and dropped.
        if (deepLink.getHost() == null || !(deepLink.getHost().equals("forecast.example") || deepLink.getHost().endsWith(".forecast.example"))) {
            FirebaseCrashlytics
                    .getInstance()
                    .recordException(new Exception("received deeplink which app doesn't handle! => " + deepLink.toString()));
            return;
        }
        // A link with no path segments is likewise reported and ignored.
        List<String> pathSegments = deepLink.getPathSegments();
        if (pathSegments.size() == 0) {
            FirebaseCrashlytics
                    .getInstance()
                    .recordException(new Exception("received deeplink without path! => " + deepLink.toString()));
            return;
        }
        // The first path segment picks the target; unrecognised segments reach the default branch.
        switch (pathSegments.get(0)) {
            case "actueel":
                Intent intent;
                // The type segment may be left out (actueel, actueel/extremen): no page is picked.
                if (pathSegments.size() > 1 && pathSegments.get(1).equals("extremen")) {
                    intent = new Intent(this, CurrentAndExtremesActivity.class)
                            .putExtra("show_current", false)
                            .putExtra("sub_type", pathSegments.size() > 2 ? pathSegments.get(2) : null);
                } else {
                    intent = new Intent(this, CurrentAndExtremesActivity.class)
                            .putExtra("show_current", true)
                            .putExtra("sub_type", pathSegments.size() > 1 ? pathSegments.get(1) : null);
                }
                startActivity(intent);
                break;
            case "weerinhetnieuws":
                pendingUrl = deepLink.toString().replace("https://www.", "https://webapp.");
                bottomNavigation.setSelectedItemId(R.id.nav_weather_in_the_news);
                break;
            case "regenradar":
                // A second segment is taken as a country name and resolved through the two-step
                // lookup.
                if (pathSegments.size() > 1) {
                    lookupCountry(pathSegments.get(1));
                } else {
                    // if no country is given, expect the main app to show the regenradar
                    onLocationChanged(null);
                }
                break;
            case "weerfoto":
                openLiveWeatherWebView();
                break;
            case "15daagse":
                // Missing query parameters come through as null extras.
                startActivity(new Intent(this, EnsemblesActivity.class)
                        .putExtra("selected_ensemble", deepLink.getQueryParameter("type"))
                        .putExtra("selected_region", deepLink.getQueryParameter("r"))
                );
                break;
            default:
                // Unknown paths still open the full link in a web view, and are also reported so
                // they show up in Crashlytics.
                startActivity(new Intent(this, NativeAdsWebViewActivity.class)
                        .putExtra("title", getString(R.string.app_name))
                        .putExtra("url", deepLink.toString())
                );
                FirebaseCrashlytics
                        .getInstance()
                        .recordException(new Exception("Unhandled deeplink => " + deepLink.toString()));
                break;
        }
    }

    /**
     * Shows a lightning flash. When the current bottom menu has a flash tab, that tab is selected
     * and given the flash; otherwise a standalone flash activity opens with the stored selected
     * location.
     */
    public void showFlash(JaldaViaLocation location, Flash flash) {
        MenuItem menuItem = bottomNavigation.getMenu().findItem(R.id.nav_flash);
        if (menuItem != null) {
            // the tab reads the flash from the activity's intent when it is created, or gets it now
            getIntent().putExtra("flash_location", flash);
            bottomNavigation.setSelectedItemId(R.id.nav_flash);
            // Only flash fragments whose view already exists are refreshed directly here.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof GoogleMapsFlashFragment && fragment.getView() != null) {
                    ((GoogleMapsFlashFragment) fragment).readFlashFromIntent(getIntent());
                    ((GoogleMapsFlashFragment) fragment).showInitialFlash();
                }
            }
        } else {
            CurrentLocationStore store = new CurrentLocationStore(this);

            startActivity(new Intent(JaldaViaActivity.this, GoogleMapsFlashActivity.class)
                    .putExtra("location", store.readSelectedLocation())
                    .putExtra("flash_location", flash)
            );
        }
    }

    /**
     * The cast selects the Parcelable overload of putExtra for the ad target zone.
     */
    protected void openLiveWeatherWebView() {
        startActivity(new Intent(JaldaViaActivity.this, NativeAdsWebViewActivity.class)
                .putExtra("title", getString(R.string.weerplaza_live))
                .putExtra("url", "https://webapp.forecast.example/weerfoto/")
                .putExtra("target_zone", (Parcelable) Ads.TargetZone.WEERPLAZA_OTHER)
        );
    }

    @Override
    public String getPendingUrl() {
        // Hand-out-once rule: the URL is cleared as it is returned, so a second call gets null
        // until another deep link sets it.
        String url = pendingUrl;
        pendingUrl = null;
        return url;
    }

    @NonNull
    @Override
    public ViewPager2 getPager() {
        // Looked up by id on each call rather than returning the viewPager field.
        return findViewById(R.id.pager);
    }

    @Override
    public void onLocationChanged(JaldaViaLocation location) {
        MenuItem menuItem = bottomNavigation.getMenu().findItem(R.id.nav_splash);
        if (menuItem != null) {
            bottomNavigation.setSelectedItemId(R.id.nav_splash);
            if (location != null) {
                BusKt.showSplashLocation(location);
            }
        } else {
            CurrentLocationStore store = new CurrentLocationStore(this);
            startActivity(new Intent(JaldaViaActivity.this, GoogleMapsSplashActivity.class)
                    .putExtra("location", store.readSelectedLocation())
            );
        }
    }

    @Override
    public void onFullscreenChanged(boolean isFullscreen) {

    }

    @Override
    public void onPermissionGranted() {
        // The adapter is only set once onCreate has completed setup, so grants arriving before
        // that are ignored here.
        if (viewPager.getAdapter() != null) {
            // as a grant at start-up: the pages anew (a changed item keeps its fragment) and location updates
            onPermissionsGranted(true, false);
        }
    }

    @Override
    public void onTitleChanged(@Nullable String title) {

    }

    @Override
    public void onStateChanged(@NonNull SubscriptionState state) {
        // Each FREE_USER report asks ConsentManager to show its consent form.
        if (state == SubscriptionState.FREE_USER) {
            ConsentManager.INSTANCE.showConsentForm(this);
        }

        // Only the SUBSCRIPTION state counts as a paying member for analytics.
        AnalyticsTracker.INSTANCE.trackMemberTier(state == SubscriptionState.SUBSCRIPTION);
    }

    @Override
    public void onBackPressed() {
        // Back handling goes in steps: close the drawer first, then return to the my-weather tab,
        // and only from there fall back to the default behaviour.
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
            return;
        } else if (bottomNavigation.getSelectedItemId() != R.id.nav_my_weather) {
            bottomNavigation.setSelectedItemId(R.id.nav_my_weather);
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        restoreState(savedInstanceState);

        try {
            // The Crashlytics region key falls back to "unknown". Any failure is recorded and not
            // allowed to break onCreate.
            String region = PreferenceManager
                    .getDefaultSharedPreferences(this)
                    .getString(getString(R.string.pref_key_region), "unknown");

            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.setCustomKey("region", region);
        } catch (Throwable e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        FCMMessagingService.fetchToken(this);

        // Dynamic-link resolution is asynchronous. The listeners are tied to this activity, so
        // they are dropped when it stops, and a resolved link goes to handleDeepLink.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, data -> {
                    if (data == null) {
                        return;
                    }
                    Uri deepLink;
                    deepLink = data.getLink();
                    Logger.debug("getDynamicLink:onSuccess: " + deepLink);
                    if (deepLink == null) {
                        return;
                    }

                    handleDeepLink(deepLink);
                })
                .addOnFailureListener(this, e -> Logger.error(e, "getDynamicLink:onFailure"));

        // With no saved region, the activity hands over to RegionCheckerActivity and finishes
        // before any view exists. A finish inside onCreate skips onStart and onResume, so their
        // pager and region code do not run.
        region = getSavedRegion();
        if (region.isEmpty()) {
            Intent intent = new Intent(this, RegionCheckerActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        binding = MainDrawerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        viewPager = binding.viewPager;
        bottomNavigation = binding.bottomNavigation;
        drawerLayout = binding.drawerLayout;
        navigationView = binding.navigationView;

        // The bottom menu must be inflated before setupViewPager, because the adapter reads menu
        // items by position to create pages.
        bottomNavigation.inflateMenu(getBottomNavigationMenu());

        bottomNavigation.setLabelVisibilityMode(BottomNavigationView.LABEL_VISIBILITY_LABELED);

        // Converts 38 dp to pixels, truncated by the cast; at a density of 2.0 this gives 76 px.
        final int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38, getResources().getDisplayMetrics());
        setNavigationIconSize(bottomNavigation, iconSize);

        bottomNavigation.setOnNavigationItemSelectedListener(this);

        setupViewPager();

        // publish the saved location, if there is one
        JaldaViaLocation location = CurrentLocationStore.getSavedLocation(this);
        if (location != null) {
            // Posted sticky, so EventBus subscribers that register later still receive this last
            // location.
            EventBus.getDefault().postSticky(location);
        }

        navigationView.setNavigationItemSelectedListener(this);

        // A null tint list leaves the drawer icons in their own colours.
        navigationView.setItemIconTintList(null);

        navigationView.inflateMenu(
            getNavigationMenu()
        );

        // Handled last, because the intent may select tabs and so needs the bottom navigation and
        // pager in place.
        handleIntent(getIntent());

        // Every value from the splash-location publisher triggers onLocationChanged(null), which
        // switches to the splash tab or opens the splash activity; the published location itself
        // is not passed on.
        subscriptions.add(BusKt.getSplashLocationPublisher().subscribe(new Action1<JaldaViaLocation>() {
            @Override
            public void call(JaldaViaLocation location) {
                onLocationChanged(null);
            }
        }));
    }

    @Override
    protected void onDestroy() {
        Ads.destroyAds(null);

        subscriptions.unsubscribe();

        super.onDestroy();
    }

    // Receives location events
    public void onEvent(Location location) {
        Logger.debug("Got location event");
    }

    /**
     * Serves both the bottom bar and the drawer. Items with order 0, other than the my-weather
     * item, are treated as drawer entries that open screens. Every other item is a bottom tab
     * whose order is its page index.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        if (item.getOrder() == 0 && item.getItemId() != R.id.nav_my_weather) {
            switch (item.getItemId()) {
                case R.id.nav_tutorial:
                    startActivity(new Intent(this, WeatherplazaIntroActivity.class));
                    break;
                case R.id.nav_remove_ads:
                    startActivity(new Intent(this, SubscribeActivity.class));
                    break;
                case R.id.nav_our_apps:
                    startActivity(new Intent(this, GaldeRelActivity.class));
                    break;
                case R.id.nav_15_days:
                    startActivity(new Intent(this, EnsemblesActivity.class));
                    break;
                case R.id.nav_current:
                    startActivity(new Intent(this, CurrentAndExtremesActivity.class));
                    break;
                case R.id.nav_weerplaza_live:
                    openLiveWeatherWebView();
                    break;
                case R.id.nav_wintersport:
                    startActivity(new Intent(JaldaViaActivity.this, NativeAdsWebViewActivity.class)
                            .putExtra("title", getString(R.string.wintersport))
                            .putExtra("url", "https://webapp.forecast.example/wintersport/")
                            .putExtra("target_zone", (Parcelable) Ads.TargetZone.WEERPLAZA_WINTERSPORT)
                            .putExtra("analytics", "/wintersport/")
                    );
                    break;
                case R.id.nav_world_weather:
                    startActivity(new Intent(JaldaViaActivity.this, NativeAdsWebViewActivity.class)
                            .putExtra("title", getString(R.string.worldweather))
                            .putExtra("url", "https://webapp.forecast.example/wereldweer/")
                            .putExtra("target_zone", (Parcelable) Ads.TargetZone.WEERPLAZA_WERELDWEER)
                            .putExtra("analytics", "/weernieuws/")
                    );
                    break;
                case R.id.nav_sun:
                    // store is declared in this case and reused by the next one, since the whole
                    // switch is a single scope.
                    CurrentLocationStore store = new CurrentLocationStore(this);
                    startActivity(new Intent(JaldaViaActivity.this, SatelliteActivity.class)
                            .putExtra("location", store.readSelectedLocation())
                    );
                    break;
                case R.id.nav_flash:
                    store = new CurrentLocationStore(this);
                    startActivity(new Intent(JaldaViaActivity.this, GoogleMapsFlashActivity.class)
                            .putExtra("location", store.readSelectedLocation())
                    );
                    break;
                case R.id.nav_settings:
                    startActivity(new Intent(this, SettingsActivity.class));
                    break;
                case R.id.nav_feedback:
                    startActivity(new Intent(this, FaqAndFeedbackActivity.class));
                    break;
                case R.id.nav_gdpr:
                    ConsentManager.INSTANCE.showPrivacyOptions(this);
                    break;
                default:
                    Toast.makeText(this, "Not yet implemented", Toast.LENGTH_SHORT).show();
                    break;
            }
            // The drawer is closed after every drawer entry, including the not-implemented toast.
            drawerLayout.closeDrawer(Gravity.END);
            return true;
        }

        int index = item.getOrder();
        // Reselecting the visible page changes nothing; returning true keeps the item selected.
        if (index == viewPager.getCurrentItem()) {
            // do nothing
            return true;
        }

        // Order 4 opens the drawer instead of a page. Returning false leaves the bar's selection
        // on the previous tab, so page 4 is never shown through this path.
        if (index == 4) {
            drawerLayout.openDrawer(Gravity.END);
            return false;
        }

        // Jumps without smooth scrolling, then reports the page's analytics name, which getTabName
        // gives as null for ids it does not map.
        viewPager.setCurrentItem(index, false);
        trackScreen(pagerAdapter.getTabName(index));
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Intents delivered to the running activity take the same route as the launch intent,
        // including the recents-history guard.
        handleIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // restart the app when the region setting has changed
        String savedRegion = getSavedRegion();
        // A changed region relaunches the app's launch activity with NEW_TASK and CLEAR_TOP, so
        // menus and pages are rebuilt for the new region.
        if (!region.equals(savedRegion)) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("title", savedTitleIndex);
    }

    @Override
    public boolean onSearchRequested() {
        // disable search
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();

        PushNotificationsService.requestTokenUpdate(this);

        // Registered in onStart and removed in onStop, so state callbacks only arrive while the
        // activity is visible.
        SubscriptionManager.INSTANCE.addSubscriptionStateListener(this);

        // Skipped when the pager has no adapter yet.
        if (viewPager.getAdapter() != null) {
            trackScreen(pagerAdapter.getTabName(viewPager.getCurrentItem()));
        }
    }

    @Override
    protected void onStop() {
        SubscriptionManager.INSTANCE.removeSubscriptionStateListener(this);
        super.onStop();
    }

    @Override
    public void onLocationReady() {
        // location changed or updated => update weather for position
        Logger.debug("onLocationChanged");
        if (pagerAdapter != null) {
            // Only page 0 is notified, so only the first tab reacts to the new position.
            pagerAdapter.notifyItemChanged(0);
        }
    }

    @Override
    protected void onPermissionsGranted(Boolean hasAlreadyChecked, boolean autoGranted) {
        // The pager is rebuilt only for a grant after an earlier check that was not automatic. The
        // viewPager check covers an onCreate that returned early for region selection.
        if (!autoGranted && hasAlreadyChecked && viewPager != null) {
            // recreate the pager adapter
            pagerAdapter = null;
            setupViewPager();
        }
        // The superclass handling runs after the pager has been rebuilt.
        super.onPermissionsGranted(hasAlreadyChecked, autoGranted);
    }

    /**
     * An adapter that returns a fragment corresponding to one of the sections/tabs/pages.
     */
    private class SectionsPagerAdapter extends FragmentStateAdapter {

        public SectionsPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        public String getTabName(int position) {
            // Needs a bottom menu item at every position asked for; the menu's order defines which
            // tab each position names.
            int id = bottomNavigation.getMenu().getItem(position).getItemId();
            switch (id) {
            case R.id.nav_my_weather:
                return "home";
            case R.id.nav_splash:
                return "regenradar";
            case R.id.nav_sun:
                return "satelliet";
            case R.id.nav_flash:
                return "onweerradar";
            case R.id.nav_weather_in_the_news:
                return "nieuws";
            case R.id.nav_wintersport:
                return "wintersport";
            case R.id.nav_world_weather:
                return "wereldweer";
            }

            return null;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Pages are chosen by the menu item id at the same position, so the same position can
            // get a different fragment under the winter and regular menus.
            int id = bottomNavigation.getMenu().getItem(position).getItemId();
            switch (id) {
            case R.id.nav_my_weather:
                return new LocationsFragment();
            case R.id.nav_splash:
                return GoogleMapsSplashFragment.newInstance(true);
            case R.id.nav_sun:
                return SatelliteFragment.Companion.create(true);
            case R.id.nav_flash:
                return GoogleMapsFlashFragment.newInstance(true);
            case R.id.nav_weather_in_the_news:
                return WebViewFragment.newInstance(getString(R.string.weathernews), "https://webapp.forecast.example/weerinhetnieuws/", Ads.TargetZone.WEERPLAZA_OTHER, "/weerbericht/");
            case R.id.nav_wintersport:
                return WebViewFragment.newInstance(getString(R.string.wintersport), "https://webapp.forecast.example/wintersport/", Ads.TargetZone.WEERPLAZA_WINTERSPORT, "/wintersport/");
            case R.id.nav_world_weather:
                return WebViewFragment.newInstance(getString(R.string.worldweather), "https://webapp.forecast.example/wereldweer/", Ads.TargetZone.WEERPLAZA_WERELDWEER, "/weernieuws/");
            }

            // Ids without a page of their own, such as the drawer trigger at the last position,
            // get the placeholder fragment.
            return new PlaceholderFragment();
        }

        @Override
        public int getItemCount() {
            // Fixed at five pages, which must match the number of bottom menu items for the
            // position lookups above.
            return 5;
        }

    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // attachToRoot is false because the fragment framework adds the returned view to the
            // container itself.
            return inflater.inflate(R.layout.fragment_placeholder, container, false);
        }
    }
}
