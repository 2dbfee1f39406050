/*
 * Supplies banner ads to mobile-ads mediation as a custom event. requestBannerAd creates an
 * AdView, uses the server parameter as its ad unit id, sizes it, and loads a default request. Load
 * success hands the view to the mediation listener, and failure forwards the error. onDestroy
 * releases the stored view; pause and resume do nothing.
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

public class DFPAdapter implements CustomEventBanner {
    private AdView adView;

    @Override
    public void onDestroy() {
        // The check is needed because the view exists only after requestBannerAd has run.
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
        // Converts the dp ad size to pixel layout params. For example, 300x250 at density 1.5
        // gives 450x375 px, with fractions truncated by the casts.
        float density = context.getResources().getDisplayMetrics().density;
        adView.setLayoutParams(new ViewGroup.LayoutParams((int)(adSize.getWidth() * density), (int) (adSize.getHeight() * density)));
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
}
