/*
 * Shows a JavaScript page and places native ad banners at slot positions the page reports. After a
 * page finishes loading or scrolling stops, loadAds asks the page's wpAppBanner script for its
 * banner list through the "adsInterface" bridge. onReceiveAdsInfo stores that list and asks for
 * the first slot's offset, and onOffsetReceived adds an ad view there. Once that ad is loaded,
 * measured and shown, a debounced subject asks for the next slot, with banners and bannerIndex as
 * the shared cursor. Taps on the app's own addresses become native location lookups through
 * Volley, and other addresses open in a Custom Tab.
 */
package com.jaldavia.app.views.webview;

import timber.log.Timber;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.jaldavia.app.ads.Ads;
import com.jaldavia.app.api.LocationByLatLonSearchRequest;
import com.jaldavia.app.api.LocationDataRequest;
import com.jaldavia.app.api.latLongForContinentRequest;
import com.jaldavia.app.api.latLongForCountryRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.LatLongResponse;
import com.jaldavia.app.model.LocationData;
import com.jaldavia.app.views.localweather.LocationDetailActivity;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import nl.weerplaza.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// keeps track of positions of webview elements and places banners at the correct positions
public class NativeAdsWebView extends WebView implements Response.Listener<LatLongResponse>, Response.ErrorListener {
    /**
     * Empty array passed as the tag of every ad view created in addBannerView.
     */
    private byte[] placeholder = new byte[0];
    /**
     * Kept in a field so the anonymous listener can refer to itself when it removes itself.
     */
    ViewTreeObserver.OnPreDrawListener preDrawListener;
    private Ads.TargetZone adTargetZone;
    private boolean adsEnabled;
    /**
     * Slots last accepted from the page; clearBanners replaces it with an empty array on
     * navigation, back, pause and reload, which also stops the fill chain.
     */
    BannerInfo[] banners = new BannerInfo[0];
    /**
     * Index of the next slot to fill; addBannerView advances it and onReceiveAdsInfo resets it to
     * 0.
     */
    int bannerIndex = 0;
    /**
     * Starts true, so banner info from the page is ignored until onResume has run.
     */
    private boolean paused = true;
    /**
     * When false, shouldOverrideUrlLoading lets the web view load every url itself.
     */
    private boolean doOverride = true;
    /**
     * When true, any url not handled as an app url goes to the listener instead of loading here.
     */
    private boolean openInNewActivity = false;
    /**
     * Emits each ad view once it is visible; the debounced subscriber in setUpWebView answers by
     * requesting the next slot.
     */
    PublishSubject<View> adDisplaySubject = PublishSubject.create();
    /**
     * One-shot flag: the next onResume clears it instead of reloading. The fragment sets it.
     */
    boolean suppressReload = false;
    private Subscription subscription;


    /**
     * Gson target for one entry of the page's "banners" array. bannerId picks the ad unit, and
     * divId names the page element whose position is read and whose height is set.
     */
    public class BannerInfo {
        public String bannerId;
        public String divId;
    }

    /**
     * Methods annotated with JavascriptInterface run on a WebView background thread, so every view
     * change and script call here is posted to the UI thread.
     */
    private class AdsJsInterface {

        // called by the JS resource to setup where we should place the native ad view
        @JavascriptInterface
        public void onOffsetReceived(final String offset) {
            // A non-numeric string throws NumberFormatException here. The value is treated as dp
            // and converted to pixels in addBannerView.
            final float height = Float.valueOf(offset);
            post(new Runnable() {
                @Override
                public void run() {
                    addBannerView(height);
                }
            });
        }

        @JavascriptInterface
        public void onReceiveAdsInfo(String info) {
            try {
                JSONObject object = new JSONObject(info);
                JSONArray arr = object.optJSONArray("banners");
                if (arr == null) {
                    return; //ignore if no banners are present
                }
                // An equal count is taken to mean the same slots, so the current list and index
                // are kept. For example, 3 stored and 3 reported returns here.
                if (banners.length == arr.length()) {
                    return; // banners are already properly loaded
                }
                // Both early returns leave every field unchanged.
                if (paused) {
                    return; //ignore since we're paused
                }
                // Replaces the list as a whole; the index reset follows later in a posted
                // runnable.
                banners = new com.google.gson.Gson().fromJson(arr.toString(), BannerInfo[].class);
                post(new Runnable() {
                    @Override
                    public void run() {
                        for (BannerInfo banner : banners) {
                            // Collapses every slot to zero height before any ad is placed, so
                            // space from earlier ads does not remain.
                            runJavascript(String.format("javascript:wpAppBanner.setHeight('%s',%f)", banner.divId, 0f));
                        }
                    }
                });

            } catch (JSONException e) {
                // Malformed JSON is only logged, and execution falls through with the list held
                // before.
                e.printStackTrace();
            }

            if (banners == null || banners.length == 0) {
                return;
            }

            post(new Runnable() {
                @Override
                public void run() {
                    // Reset inside the posted runnable so it runs on the UI thread, like
                    // addBannerView, which reads and advances the index.
                    bannerIndex = 0;
                    if (banners.length == 0) return;
                    // The page computes the slot's top and passes it straight into
                    // onOffsetReceived, which starts the chain with slot 0.
                    runJavascript(String.format("javascript:%s.onOffsetReceived(wpAppBanner.getPositionFromTop('%s'));",
                            "adsInterface", banners[bannerIndex].divId));
                }
            });
        }
    }


    /**
     * Binds one ad view to its slot. addBannerView sets adView, topOffset and divId before the
     * view is attached, and the ad SDK calls onAdLoaded on this listener.
     */
    private class AdViewController extends AdListener {
        private View adView;
        private int topOffset;
        private String divId;

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            adView.post(new Runnable() {
                @Override
                public void run() {
                    displayAd();
                }
            });
        }

        private void displayAd() {
            Timber.d("display ad " + divId);
            // A view without a parent was removed by clearBanners before its ad loaded, so there
            // is no slot left to fill.
            if (adView.getParent() == null) {
                Timber.d("Ad already removed (for %s)", divId);
                //The ad was already removed somehow
                return;
            }
            // Stays invisible until the page has grown the slot, so the ad never covers page
            // content.
            adView.setVisibility(View.INVISIBLE);
            adView.setY(topOffset);
            // The ad's height is only known after layout, so measuring waits for the pre-draw pass
            // that follows requestLayout.
            preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    //send the ad's height to javascript (for corresponding divId)

                    adView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DisplayMetrics metrics = getResources().getDisplayMetrics();
                            // densityDpi / 160 is the dp scale. For example, 480 dpi gives ratio
                            // 3, so a 150 px tall ad is reported as 50 dp.
                            final float ratio = metrics.densityDpi / 160f;
                            final float heightInDp = adView.getHeight() / ratio;
                            Observable.just(heightInDp).subscribe(new Action1<Float>() {
                                @Override
                                public void call(Float aFloat) {
                                    // The ad becomes visible only when this script call returns,
                                    // so it appears in space the page has already made for it.
                                    evaluateScript(String.format("javascript:wpAppBanner.setHeight('%s',%f)",
                                            divId, heightInDp), new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String s) {
                                            Timber.d("Got ad for: %s, height: %d (%f dp) [%s]", divId,
                                                    adView.getHeight(), heightInDp, getUrl());

                                            post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    adView.setVisibility(View.VISIBLE);
                                                    // This emission drives the debounced request for the
                                                    // next slot.
                                                    adDisplaySubject.onNext(adView);
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                        }
                    }, 100);

                    // One-shot: the listener removes itself after the first pass. Returning true
                    // lets the current draw go ahead.
                    adView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                    return true;
                }
            };
            adView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            // Forces a layout pass so the pre-draw listener fires even if nothing else changes.
            adView.requestLayout();
        }
    }

    private WebViewListener listener;

    /**
     * Callbacks to the host. Every call in this class checks for null first, so running without a
     * listener is allowed.
     */
    public interface WebViewListener {
        void onLocationSelected(JaldaViaLocation location);

        void onPageLoaded(String title);

        void onLoadingStarted();

        void onOpenInNewActivity(String url);
    }

    /**
     * Called from each constructor after super, so the bridge, the client and the next-ad
     * subscription exist before any page loads.
     */
    private void setUpWebView() {
        // once an ad is shown, ask the page for the position of the next banner
        adDisplaySubject.debounce(500, TimeUnit.MILLISECONDS).subscribe(new Action1<View>() {
            @Override
            public void call(View view) {
                Timber.d("loading next ad");
                // Within 500 ms only the last emission passes. debounce emits on RxJava's
                // computation scheduler, so the script call is posted back to the UI thread, and
                // the chain ends once the index reaches the list's end.
                if (bannerIndex < banners.length) {
                    final String divId = banners[bannerIndex].divId;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            runJavascript(String.format("javascript:%s.onOffsetReceived(wpAppBanner.getPositionFromTop('%s'));",
                                    "adsInterface", divId));
                        }
                    });
                }
            }
        });


        final WebSettings settings = getSettings();
        // JavaScript and DOM storage are needed for the page's wpAppBanner script and for the
        // bridge calls.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // Force accepting 3rd party cookies
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        // This name must match the "adsInterface" written into every injected script.
        addJavascriptInterface(new AdsJsInterface(), "adsInterface");


        setWebViewClient(new WebViewClient() {
            // Per-client state used to drop repeated taps on the same url.
            private long lastRequestTime = 0;
            private String lastUrl = null;

            @Override
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Forwards to the String overload so both callback versions share one path.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!doOverride)
                    return false; // if do override is "off", let the webview load the url itself

                // App urls are answered with native requests and never load in the web view.
                boolean apphandled = handleAppUrl(url);
                if (apphandled) {
                    return true;
                }
                if (openInNewActivity) {
                    if (listener != null) {
                        listener.onOpenInNewActivity(url);
                    }
                    return true;
                }
                // Clear any current banners on loading another url
                clearBanners();

                // For example, a url loaded at t=0 and tapped again at 1200 ms is dropped, while
                // at 1600 ms it loads again. A different url loads at once. Banners are already
                // cleared before this check.
                if (System.currentTimeMillis() - lastRequestTime < 1500 && url.equals(lastUrl)) {
                    // Ignore anything within 1.5 seconds of a previous request to the same url
                    Timber.d("ignoring => '%s', because it is called too soon after a previous request ", url);
                    return true;
                }
                Timber.d("loading " + url);
                lastUrl = url;
                lastRequestTime = System.currentTimeMillis();
                if (listener != null) {
                    listener.onLoadingStarted();
                }
                // Addresses outside the app's site open in a Custom Tab while the web view stays
                // on its page. A missing browser is only logged.
                if (!url.startsWith("https://app.forecast.example/")) {
                    try {
                        new CustomTabsIntent.Builder()
                                .setShowTitle(true)
                                .enableUrlBarHiding()
                                .setToolbarColor(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                                .build()
                                .launchUrl(getContext(), Uri.parse(url));
                    } catch (ActivityNotFoundException e) {
                        Timber.e(e, "Unable to open url %s", url);
                    }
                    if (listener != null) {
                        // Reports the current page as loaded, so the host hides the spinner
                        // started just above.
                        listener.onPageLoaded(getTitle());
                    }
                    return true;
                }
                // Returning false lets the web view load pages of the app's site itself.
                return false;
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (listener != null) {
                    listener.onPageLoaded(getTitle());
                }
                // The extra 2000 ms delay gives the page time to lay out before banner info is
                // requested.
                loadAds(true);
            }
        });
    }

    /**
     * removeAllViews detaches ad views that are still loading, and displayAd then sees their
     * missing parent and stops.
     */
    private void clearBanners() {
        Timber.d("clear banners");
        banners = new BannerInfo[0];
        removeAllViews();
    }

    /**
     * Strips the prefix and splits the rest on "/". For example, "regenradar/a/b" gives three
     * parts and goes to handleRegenradarUrl. Returning false sends the url on through normal
     * handling.
     */
    private boolean handleAppUrl(String url) {

        if (!url.startsWith("https://app.forecast.example/")) {
            return false;
        }

        url = url.replace("https://app.forecast.example/", "");
        String[] parts = url.split("/");

        if (parts.length == 0) {
            return false;
        }

        switch (parts[0]) {
            case "regenradar": {
                return handleRegenradarUrl(parts);
            }
            case "wereldweer": {
                return handleWereldweerUrl(parts);
            }
            default:
                return false;

        }
    }

    /**
     * The part count picks the lookup: 1 uses the fixed name "nederland", 2 treats parts[1] as a
     * continent, and 3 treats parts[2] as a country. The result arrives in this view's onResponse
     * or onErrorResponse.
     */
    private boolean handleRegenradarUrl(String[] parts) {
        switch (parts.length) {
            case 1:
                GlobalRequestQueue.get().add(new latLongForCountryRequest("nederland", this, this));
                break;
            case 2:
                GlobalRequestQueue.get().add(new latLongForContinentRequest(parts[1], this, this));
                break;
            case 3:
                GlobalRequestQueue.get().add(new latLongForCountryRequest(parts[2], this, this));
                break;
            default:
                return false;
        }

        return true;
    }

    /**
     * Needs exactly five parts and uses the last as a geo id unless it is one of the two listed
     * words. The lookup's result opens LocationDetailActivity, and errors go to onErrorResponse.
     */
    private boolean handleWereldweerUrl(String[] parts) {
        if (parts.length != 5) {
            return false;
        }

        String geoId = parts[4];

        if (geoId != null && !geoId.equals("neerslag") && !geoId.equals("temperatuur")) {
            GlobalRequestQueue.get().add(new LocationDataRequest(geoId, new Response.Listener<LocationData>() {
                @Override
                public void onResponse(LocationData data) {
                    openLocation(data);
                }
            }, this));
            return true;
        }

        return false;
    }

    private void runJavascript(String javascript) {
        evaluateScript(javascript, null);
    }

    /**
     * All script calls pass through here; evaluateJavascript must be called on the UI thread.
     */
    private void evaluateScript(String javascript, ValueCallback<String> callback) {
        evaluateJavascript(javascript, callback);
    }

    /**
     * Opens the detail screen for the looked-up location, passing its id, name and country code as
     * extras.
     */
    private void openLocation(LocationData locationData) {
        Intent intent = new Intent(getContext(), LocationDetailActivity.class);
        intent.putExtra("geo_id", locationData.geo.geoId);
        intent.putExtra("name", locationData.geo.name);
        intent.putExtra("country_code", locationData.geo.countryCode);
        getContext().startActivity(intent);
    }

    /**
     * Offsets arriving after the last slot are ignored. For example, an offset of 120 on a density
     * of 2.0 gives topOffset 240 px. The index advances so the next offset fills the next slot.
     */
    private void addBannerView(float topOffset) {
        Resources resources = getResources();
        if (bannerIndex >= banners.length) {
            return;
        }
        Timber.d("getting banner " + banners[bannerIndex].bannerId);

        AdViewController controller = new AdViewController();
        controller.adView = createAdView(this, banners[bannerIndex].bannerId, placeholder, controller, new HashMap<String, String>());
        controller.adView.setVisibility(INVISIBLE);
        controller.topOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topOffset, resources.getDisplayMetrics());
        controller.divId = banners[bannerIndex].divId;
        addView(controller.adView);
        bannerIndex++;
    }

    /**
     * The ad request carries the target zone and the current page url.
     */
    private View createAdView(ViewGroup root, String adId, Object tag, AdViewController adListener, Map<String, String> params) {
        return Ads.createAdViewWithListener(getContext(),
                Ads.createAdRequest(getContext(), adTargetZone, null, this.getUrl(), params), root, adId, tag, adListener);
    }

    // fetches some information from JS to determine certain banner-related things
    private void requestAdsInfo() {
        // The page serializes wpAppBanner.android() and passes the string back into
        // onReceiveAdsInfo.
        runJavascript(String.format(
                "javascript:%s.onReceiveAdsInfo(JSON.stringify(wpAppBanner.android()));", "adsInterface"));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Every scroll restarts a 1 s timer, so banner info is requested only once scrolling has
        // paused for a second.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> scheduleLoadAds(), 1000);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press with history shows the loading state and steps back, and goBack clears the
        // banners.
        if ((event.getAction() == event.ACTION_DOWN) &&
                ((keyCode == event.KEYCODE_BACK))) {
            if (canGoBack()) {
                if (listener != null) {
                    listener.onLoadingStarted();
                }
                goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void goBack() {
        // Banners are cleared after the step back, because the old slots belonged to the page that
        // was left.
        super.goBack();
        clearBanners();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Timber.w(error);
        if (listener != null) {
            listener.onPageLoaded(getTitle());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
        clearBanners();
        paused = true;
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    /**
     * Second step of an app url: the coordinates from the first lookup are resolved to a location.
     */
    @Override
    public void onResponse(final LatLongResponse response) {
        // perform location search by latlong
        GlobalRequestQueue.get().add(new LocationByLatLonSearchRequest(response.latitude, response.longitude,
                new Response.Listener<JaldaViaLocation>() {
                    @Override
                    public void onResponse(JaldaViaLocation location) {
                        // The zoom is set one step out; for example, a response zoom of 6 gives 5.
                        location.zoomLevel = response.zoomLevel - 1;
                        // apply the specified name to display as title
                        location.name = response.name;
                        location.isCountryOrContinent = true;
                        if (listener != null) {
                            listener.onLocationSelected(location);
                        }
                        if (listener != null) {
                            listener.onPageLoaded(getTitle());
                        }

                    }
                }, this));
    }

    @Override
    public void onResume() {
        // Unless suppressReload is set, the page reloads, and onPageFinished then starts the ad
        // chain again.
        super.onResume();
        paused = false;
        if (suppressReload) {
            suppressReload = false;
        } else {
            reload();
        }
    }

    @Override
    public void reload() {
        // Heights are zeroed before clearBanners empties the list that names the slot elements.
        for (BannerInfo banner : banners) {
            runJavascript(String.format("javascript:wpAppBanner.setHeight('%s',%f)", banner.divId, 0f));
        }
        clearBanners();
        super.reload();
    }

    public void setAdTargetZone(Ads.TargetZone adTargetZone) {
        this.adTargetZone = adTargetZone;
    }

    public void setAds(boolean ads) {
        this.adsEnabled = ads;
    }

    public void setListener(WebViewListener listener) {
        this.listener = listener;
    }

    public void setDoOverride(boolean doOverride) {
        this.doOverride = doOverride;
    }


    /**
     * Uses the looper of the thread that constructs the view.
     */
    private final Handler handler = new Handler();


    private void scheduleLoadAds() {
        // Used after scrolling, with no extra delay.
        loadAds(false);
    }

    private void loadAds(boolean extraDelay) {
        Timber.d("LoadAds called");
        // Ads load only while resumed and enabled.
        if (!paused && adsEnabled) {
            this.postDelayed(() -> requestAdsInfo(), extraDelay ? 2000 : 0);
        }
    }

    /**
     * Sets whether links not handled as app urls go to the listener's onOpenInNewActivity.
     */
    public void propagateToListener(boolean openInNewActivity) {
        this.openInNewActivity = openInNewActivity;
    }


    public NativeAdsWebView(Context context) {
        super(context);
        setUpWebView();
    }

    public NativeAdsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpWebView();
    }

    public NativeAdsWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUpWebView();
    }
}
