// Stand-in for the Google Mobile Ads API (the ad service is not rebuilt): a banner view that shows
// nothing and has the lifecycle calls the app makes.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        removeAllViews();
    }
}
