/*
 * Builds ad requests and banner ad views, and keeps shared static state for them. createAdRequest
 * gathers location, zone, site, consent and any extra targeting into a bundle of network extras.
 * When a banner is built, addNetworkTargeting copies those same keys into custom targeting. Each
 * banner is a TimingAdView inside an inflated container. Those whose ad unit contains "Main" load
 * at once; the others wait in a queue that releases one load at a time after a timing ad has
 * shown. Views are tracked through weak references in static lists, so the destroy, pause and
 * resume methods reach only live ones, optionally filtered by tag.
 */
package com.jaldavia.app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import adconfig.AdRequestInfo;

import adsdk.AdFormat;
import adsdk.AdLoadError;
import adsdk.AdSdk;

import banner.BannerAdBuilder;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.jaldavia.app.model.Geo;
import com.jaldavia.app.model.LocationData;

import consent.ConsentManager;

import identity.ExternalId;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import logging.Logger;

import nl.weerplaza.app.R;

import ppid.PpidProvider;

import timingad.TimingAdView;

import app.weather.CurrentLocationStore;

public class Ads {

    /**
     * Parcelled as its ordinal, so reordering or inserting constants changes how earlier parcels
     * read back.
     */
    public enum TargetZone implements Parcelable {
        WEERPLAZA_HOME,
        WEERPLAZA_BUIENRADAR,
        WEERPLAZA_WERELDWEER,
        WEERPLAZA_WINTERSPORT,
        WEERPLAZA_OTHER;

        public static final Creator<TargetZone> CREATOR = new Creator<TargetZone>() {
            @Override
            public TargetZone createFromParcel(Parcel in) {
                // An ordinal outside the constants throws ArrayIndexOutOfBoundsException.
                return TargetZone.values()[in.readInt()];
            }

            @Override
            public TargetZone[] newArray(int size) {
                return new TargetZone[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.ordinal());
        }
    }

    /**
     * Keep track of all AdView's shown
     */
    private final static List<WeakReference<AdView>> adViews = new ArrayList<>(100);
    /**
     * Every TimingAdView built by loadBannerAd is added here. Cleared references are dropped only
     * while destroyAds walks the list.
     */
    private static List<WeakReference<TimingAdView>> timingAdViews = new ArrayList<>(100);

    /**
     * Set through setLocation and attached to every later request; null until then.
     */
    private static Location location;
    /**
     * Non-Main timing ads waiting to load, oldest first; an entry leaves when it starts loading or
     * is destroyed.
     */
    static Queue<TimingAdView> pendingTimingAds = new LinkedList<>();
    /**
     * Becomes true once any timing ad loads and is never cleared. From then on each newly queued
     * ad tries to start at once.
     */
    static boolean timingAdShown = false;
    /**
     * Lets only one queued ad load at a time; the load and failure callbacks clear it.
     */
    static boolean timingAdLoading = false;

    /**
     * Runs after each timing ad loads or fails, whether it was queued or a Main ad, to start the
     * next queued one.
     */
    static void onTimingAdFinished() {
        loadNextTimingAd();
    }

    /**
     * Copies the consent manager's TCF string and two Yes/No flags into the bundle under fixed
     * keys.
     */
    private static void putConsentExtras(Bundle bundle) {
        final ConsentManager consent = ConsentManager.INSTANCE;
        String consentStatus =  consent.getConsentString();
        boolean hasPersonalizedAds = consent.hasPersonalizedAds();
        boolean hasNonPersonalizedAds = consent.hasNonPersonalizedAds();

        Logger.d("Consent status: %s, hasPersonalizedAds: %s, hasNonPersonalizedAds:%s", consentStatus, hasPersonalizedAds, hasNonPersonalizedAds);
        bundle.putString("TCFconsent", consentStatus);
        bundle.putString("TCFPAads", hasPersonalizedAds ? "Yes" : "No");
        bundle.putString("TCFNPAads", hasNonPersonalizedAds ? "Yes" : "No");
    }

    /**
     * Falls back to the cached current-location data when none is passed; with neither, city,
     * country and geoid are left out. Extra targeting is written last, so a key such as "zone" or
     * "url" in it overrides the built-in value. The request also carries the publisher-provided id
     * and, if set, the static location.
     */
    public static AdManagerAdRequest createAdRequest(
            @NonNull final Context context,
            @NonNull final TargetZone zone,
            @Nullable LocationData locationData,
            @Nullable final String contentUrl,
            @Nullable final Map<String, String> extraTargeting
    ) {
        final AdManagerAdRequest.Builder adRequestBuilder = new AdManagerAdRequest.Builder();
        if (locationData == null) {
            locationData = CurrentLocationStore.getCachedLocationData();
        }
        final Bundle extras = new Bundle();
        if (locationData != null) {
            Logger.d("creating AdRequest for %s", locationData.geo.name);
            extras.putString("city", locationData.geo.name);
            extras.putString("country", getCountry(locationData));
            extras.putString("geoid", locationData.geo.geoId);
        }
        if (zone != null) {
            // toString gives the constant's name, such as WEERPLAZA_HOME.
            extras.putString("zone", zone.toString());
        }
        final String adDomain = getAdDomain(context);
        // Both keys get the same region-based domain.
        extras.putString("url", adDomain);
        extras.putString("site", adDomain);
        extras.putString("app_version", "3.3.2");
        putConsentExtras(extras);

        // set targeting parameters in adRequestBuilder
        if (extraTargeting != null) {
            for (String key : extraTargeting.keySet()) {
                Logger.d("Adding " + key + " => " + extraTargeting.get(key));
                extras.putString(key, extraTargeting.get(key));
            }
        }
        if (location != null)
            adRequestBuilder.setLocation(location);
        adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);

        if (contentUrl != null) {
            Logger.d("content URL: %s", contentUrl);
            adRequestBuilder.setContentUrl(contentUrl);
        }
        adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        final String ppid = PpidProvider.getInstance(context).getPpid();
        adRequestBuilder.setPublisherProvidedId(ppid);
        return adRequestBuilder.build();
    }

    public static AdManagerAdRequest createAdRequestWithoutContentUrl(
            @NonNull final Context context,
            @NonNull final TargetZone zone,
            @Nullable LocationData locationData,
            @Nullable final Map<String, String> extraTargeting
    ) {
        return createAdRequest(context, zone, locationData, null, extraTargeting);
    }

    /**
     * Resolves the zone name from a string resource and builds the ad with no listener and default
     * padding.
     */
    public static View createAdView(
            Context context,
            AdManagerAdRequest adRequest,
            ViewGroup container,
            @StringRes int zone,
            @Nullable Object tag
    ) {
        return inflateAdView(context, adRequest, container, context.getString(zone), tag, null, null);
    }

    public static View createAdViewWithListener(
            Context context,
            AdManagerAdRequest adRequest,
            ViewGroup container,
            String zone,
            @Nullable Object tag,
            AdListener adListener
    ) {
        return inflateAdView(context, adRequest, container, zone, tag, adListener, null);
    }

    /**
     * 8dp in pixels, computed once from the first context's density; at density 3.0 it is 24. Zero
     * means not yet computed.
     */
    private static int paddingPx = 0;

    /**
     * Returns the container at once. The timing ad inside stays hidden until its load succeeds, so
     * the caller adds a view that fills in later.
     */
    public static View inflateAdView(Context context, AdManagerAdRequest adRequest, ViewGroup container, String zone, @Nullable Object tag, @Nullable AdListener adListener, @Nullable Rect padding) {
        Logger.d("Creating ad for zone %s", zone);
        // attachToRoot is false, so the caller must add the returned container itself.
        ViewGroup adContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dfp_container, container, false);
        if (paddingPx == 0) {
            paddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        }
        final AdSize chosenSize = getAdSize(context, zone);
        Logger.d("AdaptiveAdSize: %s", new Object[]{chosenSize});
        loadBannerAd(context, adRequest, zone, tag, chosenSize, adListener, adContainer, padding);
        return adContainer;
    }

    /**
     * Binds the headline, body, call-to-action text and media view, and registers each with the
     * NativeAdView. setNativeAd comes last so the SDK sees every asset view, and the finished view
     * is appended to the container.
     */
    public static void addNativeAd(ViewGroup container, NativeAd nativeAd) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View view = inflater.inflate(R.layout.unified_ad, container, false);
        NativeAdView av = view.findViewById(R.id.adview);

        TextView tv = av.findViewById(R.id.headline);
        tv.setText(nativeAd.getHeadline());
        av.setHeadlineView(tv);

        tv = av.findViewById(R.id.body);
        tv.setText(nativeAd.getBody());
        av.setBodyView(tv);

        Button actionButton = av.findViewById(R.id.action);
        actionButton.setText(nativeAd.getCallToAction());
        av.setCallToActionView(actionButton);

        MediaView mv = av.findViewById(R.id.mediaView);
        av.setMediaView(mv);
        // Images the SDK inserts into the media view keep their aspect ratio.
        mv.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof ImageView) {
                    ImageView imageView = (ImageView) child;
                    imageView.setAdjustViewBounds(true);
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {

            }
        });

        av.setNativeAd(nativeAd);

        container.addView(view);
    }

    /**
     * Chooses by zone-name suffix. The three Overv zones get an inline adaptive size for the
     * current orientation. Header and footer zones get an inline adaptive size at most 50dp high.
     * All others get the fixed 320x50 banner. Width is the full screen in dp: 1080 px at density
     * 2.625 gives 411.
     */
    private static AdSize getAdSize(Context context, String zone) {
        int widthPx = context.getResources().getDisplayMetrics().widthPixels;
        float density = context.getResources().getDisplayMetrics().density;

        int adWidthDp = (int) (widthPx / density);
        AdSize size;

        if (zone.endsWith("OvervOne") || zone.endsWith("OvervTwo") || zone.endsWith("OvervThree")) {
            size = AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(context, adWidthDp);
        } else if (zone.endsWith("BannerFooter") || zone.endsWith("BannerHeader")) {
            size = AdSize.getInlineAdaptiveBannerAdSize(adWidthDp, 50);
        } else {
            size = AdSize.BANNER;
        }
        return size;
    }

    /**
     * Prefers the name mapped from countryCode in the countries map. With no map or no such key,
     * it falls back to the plain country field.
     */
    private static String getCountry(LocationData locationData) {
        if (locationData.geo.countries != null && locationData.geo.countries.containsKey(locationData.geo.countryCode)) {
            return locationData.geo.countries.get(locationData.geo.countryCode);
        } else {
            return locationData.geo.country;
        }
    }

    /**
     * Maps the stored region preference to an ad domain; an unset or unlisted region gets the
     * generic domain.
     */
    private static String getAdDomain(final @NonNull Context context) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        final String country = sp.getString(context.getString(R.string.pref_key_region), "");
        switch (country) {
            case "NL":
                return "site-nl.example";
            case "AT":
                return "site-at.example";
            case "BE":
                return "site-be.example";
            case "CH":
                return "site-ch.example";
            case "DE":
                return "site-de.example";
            case "ES":
                return "site-es.example";
            case "FR":
                return "site-fr.example";
            case "IT":
                return "site-it.example";
            case "UK":
                return "site-uk.example";
            default:
                return "site.example";
        }
    }

    /**
     * Retrieve all targeting parameters AdMob get from the AdManagerAdRequest and put it in AdManager custom targeting
     */
    private static void addNetworkTargeting(
            final AdManagerAdRequest adRequest,
            final AdManagerAdView view,
            final AdManagerAdRequest.Builder adRequestBuilder,
            final AdRequestInfo requestInfo
    ) {
        // Reads the extras stored by createAdRequest; a request without them adds nothing. Values
        // are read with getString, so only string extras carry over.
        Bundle extras = adRequest.getNetworkExtrasBundle(AdMobAdapter.class);
        if (extras == null) return;
        for (String key : extras.keySet()) {
            adRequestBuilder.addCustomTargeting(key, extras.getString(key));
        }
    }

    /**
     * Starts at most one queued ad. It returns when the queue is empty or a load is in flight;
     * otherwise it marks loading and takes the oldest. That ad's callback clears the flag and
     * calls back here for the next.
     */
    private static void loadNextTimingAd() {
        if (pendingTimingAds.isEmpty()) {
            return;
        }
        if (timingAdLoading) {
            return;
        }
        timingAdLoading = true;
        TimingAdView pendingAd = pendingTimingAds.remove();
        pendingAd.loadAd();
        Logger.d("TimingAd requested: %s", pendingAd.getAdRequest().getAdUnitId());
    }

    /**
     * A null tag destroys every live ad; otherwise only ads whose adview_tag is the same object,
     * compared by identity, not equals. Timing ads also leave the pending queue, so a destroyed
     * view is never loaded later.
     */
    public static void destroyAds(Object tag) {
        Iterator<WeakReference<AdView>> iterator = adViews.iterator();
        while (iterator.hasNext()) {
            WeakReference<AdView> ref = iterator.next();
            AdView adView = ref.get();
            if (adView == null) {
                iterator.remove();
                continue;
            }
            if (tag != null && adView.getTag(R.id.adview_tag) != tag) {
                continue;
            }
            adView.destroy();
        }
        Iterator<WeakReference<TimingAdView>> timingAdIterator = timingAdViews.iterator();
        while (timingAdIterator.hasNext()) {
            WeakReference<TimingAdView> ref = timingAdIterator.next();
            TimingAdView adView = ref.get();
            if (adView == null) {
                timingAdIterator.remove();
                continue;
            }
            if (tag != null && adView.getTag(R.id.adview_tag) != tag) {
                continue;
            }
            pendingTimingAds.remove(adView);
            adView.destroy();
        }
    }

    /**
     * Pauses live ads that match the tag by the same identity rule as destroyAds, and drops
     * cleared references.
     */
    public static void pauseAds(Object tag) {
        Iterator<WeakReference<AdView>> iterator = adViews.iterator();
        while (iterator.hasNext()) {
            WeakReference<AdView> ref = iterator.next();
            AdView adView = ref.get();
            if (adView == null) {
                iterator.remove();
                continue;
            }
            if (tag != null && adView.getTag(R.id.adview_tag) != tag) {
                continue;
            }
            adView.pause();
            adView.findViewById(R.id.ad);
        }
    }

    /**
     * Counterpart of pauseAds, with the same tag matching.
     */
    public static void resumeAds(Object tag) {
        Iterator<WeakReference<AdView>> iterator = adViews.iterator();
        while (iterator.hasNext()) {
            WeakReference<AdView> ref = iterator.next();
            AdView adView = ref.get();
            if (adView == null) {
                iterator.remove();
                continue;
            }
            if (tag != null && adView.getTag(R.id.adview_tag) != tag) {
                continue;
            }
            adView.resume();
        }
    }

    /**
     * Builds a TimingAdView that can serve banner or native formats and keeps it hidden until it
     * loads. On load the container gets the given padding, or by default paddingPx at the top
     * only, and the view is shown. Success and failure both clear the loading flag and move the
     * queue on.
     */
    public static void loadBannerAd(Context context, AdManagerAdRequest adRequest, String zone, Object tag, AdSize adSize, final AdListener additionalAdListener, ViewGroup adContainer, @Nullable Rect padding) {
        final BannerAdBuilder amBuilder = new BannerAdBuilder(context, zone, adSize, new AdFormat[] { AdFormat.BANNER, AdFormat.NATIVE });
        // Copies the request's network extras into custom targeting whenever the builder prepares
        // a request.
        amBuilder.setTargetingCustomizer((view, builder, requestInfo) -> addNetworkTargeting(adRequest, view, builder, requestInfo));

        TimingAdView timingAdView = new TimingAdView(context, "160101", 3726, zone, amBuilder);

        timingAdView.setListener(new TimingAdView.Listener() {
            @Override
            public void onAdLoaded(@NonNull TimingAdView ad) {
                super.onAdLoaded(ad);
                Logger.d("TimingAd received: %s", ad.getAdRequest().getAdUnitId());

                if (padding == null) {
                    adContainer.setPadding(0, paddingPx, 0, 0);
                } else {
                    adContainer.setPadding(padding.left, padding.top, padding.right, padding.bottom);
                }

                timingAdView.setVisibility(View.VISIBLE);
                // Lets later queued ads start as soon as they are queued.
                timingAdShown = true;
                timingAdLoading = false;
                onTimingAdFinished();
                // The caller's listener hears only about successful loads; failures are not
                // forwarded.
                if (additionalAdListener != null) additionalAdListener.onAdLoaded();
            }

            @Override
            public void onAdFailed(@NonNull TimingAdView ad, @NonNull AdLoadError error) {
                super.onAdFailed(ad, error);
                timingAdLoading = false;
                onTimingAdFinished();
            }
        });
        timingAdView.setVisibility(View.GONE);

        adContainer.addView(timingAdView);
        // The weak reference lets the view be collected while destroyAds can still reach it.
        timingAdViews.add(new WeakReference<>(timingAdView));
        queueOrLoadTimingAd(timingAdView);

        timingAdView.setTag(R.id.adview_tag, tag);
        // Code holding the container can find the timing ad under the adview key.
        adContainer.setTag(R.id.adview, timingAdView);
    }

    private static void queueOrLoadTimingAd(TimingAdView timingAdView) {
        // "Main" ads load immediately, all others wait in the queue
        if (timingAdView.getAdRequest().getAdUnitId().contains("Main")) {
            timingAdView.loadAd();
        } else {
            // Until a timing ad has shown, queued ads wait for some timing ad's load or failure to
            // release them.
            pendingTimingAds.add(timingAdView);
            if (timingAdShown) {
                loadNextTimingAd();
            }
        }
    }

    /**
     * Marks consent as required in the ad SDK and passes the string along.
     */
    public static void sendConsentString(String consentString) {
        Logger.d("Sending consent string " + consentString);
        AdSdk.setConsentRequired(true);
        AdSdk.setConsentString(consentString);
    }

    /**
     * Applies only to requests built afterwards; null removes the location from them.
     */
    public static void setLocation(Location location) {
        Ads.location = location;
    }

    /**
     * Registers the publisher-provided id with the ad SDK as the user's external id;
     * JaldaViaApplication calls this during onCreate.
     */
    public static void initAdTracking(@NonNull final Context context) {
      final String ppid = PpidProvider.getInstance(context).getPpid();
      ExternalId testId = new ExternalId("publisher.example", ppid);
      AdSdk.setUserId(testId);
    }
}
