// Stand-in for the ad SDK that Ads.java wraps (the ad service is not rebuilt): a banner view that, once
// asked to load, builds its request and shows a plain placeholder box with its zone's name, then
// reports the ad as loaded to its listener.
package timingad;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import adconfig.AdRequestInfo;
import adsdk.AdLoadError;
import banner.BannerAdBuilder;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

public class TimingAdView extends FrameLayout {
    public static class Listener {
        public void onAdLoaded(TimingAdView ad) {
        }

        public void onAdFailed(TimingAdView ad, AdLoadError error) {
        }
    }

    private final BannerAdBuilder builder;
    private final AdRequestInfo requestInfo;
    private Listener listener = new Listener();
    private AdManagerAdRequest lastRequest;
    private boolean destroyed;

    public TimingAdView(Context context, String publisherId, int siteId, String zone, BannerAdBuilder builder) {
        super(context);
        this.builder = builder;
        this.requestInfo = new AdRequestInfo(zone);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public AdRequestInfo getAdRequest() {
        return requestInfo;
    }

    /** The request of the last load, as the ad server would receive it. */
    public AdManagerAdRequest getLastRequest() {
        return lastRequest;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                listener.onAdFailed(this, new AdLoadError("destroyed"));
                return;
            }
            AdManagerAdView view = new AdManagerAdView(getContext());
            lastRequest = builder.buildRequest(view);
            TextView box = new TextView(getContext());
            box.setText("Ad: " + builder.getZone());
            box.setGravity(Gravity.CENTER);
            box.setTextColor(Color.BLACK);
            box.setBackgroundColor(Color.rgb(0xFF, 0xE0, 0x82));
            float density = getResources().getDisplayMetrics().density;
            addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (builder.getSize().getHeight() * density)));
            listener.onAdLoaded(this);
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
