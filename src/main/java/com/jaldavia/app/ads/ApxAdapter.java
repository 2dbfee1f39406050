/*
 * Supplies banner ads to mobile-ads mediation as a custom event. requestBannerAd builds an AdView,
 * points it at the ad unit given by the server parameter, sizes it, and loads a plain request. It
 * then reports load success or failure back to the mediation listener. The view is kept in a field
 * so that onDestroy can release it; pause and resume do nothing.
 */
package com.jaldavia.app.ads;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import logging.Logger;

public class ApxAdapter implements CustomEventBanner {
    private AdView adView;

    @Override
    public void onDestroy() {
        // The field stays null until requestBannerAd runs, so destroying before any request skips
        // the call.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onPause() {
        // N/A
    }

    @Override
    public void onResume() {
        // N/A
    }

    @Override
    public void requestBannerAd(final Context context, final CustomEventBannerListener listener, String serverParameter, AdSize adSize, MediationAdRequest mediationAdRequest, Bundle bundle) {
        adView = new AdView(context);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError error) {
                super.onAdFailedToLoad(error);
                listener.onAdFailedToLoad(error);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                listener.onAdLoaded(adView);
            }
        });
        adView.setAdUnitId(serverParameter);
        Logger.d("adsize: %s", adSize.toString());
        // Ad sizes are in dp, so they are scaled to pixels by screen density. For example, 320x50
        // at density 2.0 gives 640x100 px, and the int casts drop any fraction.
        float density = context.getResources().getDisplayMetrics().density;
        adView.setLayoutParams(new ViewGroup.LayoutParams((int)(adSize.getWidth() * density), (int) (adSize.getHeight() * density)));
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
}
