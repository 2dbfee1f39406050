/*
 * Checks the banner of a free user. The extremes screen's banner shows a placeholder naming its ad
 * unit, and its last request carries consent values from the preferences. A banner made before any
 * banner has loaded waits in a queue, and destroying its screen's ads removes it.
 */
package com.jaldavia.app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;


import com.jaldavia.app.views.CurrentAndExtremesActivity;

import nl.weerplaza.app.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServerRule;
import timingad.TimingAdView;

/** A free user's banner: the placeholder of the screen's zone, its request carrying the user's consent. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    @Rule
    public final StandInServerRule standIn = new StandInServerRule();
    @Test
    public void freeUserGetsTheBannerWithTheConsentInItsRequest() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // Runs pending start-up work before the consent values are written.
        shadowOf(Looper.getMainLooper()).idle();
        // The consent values go under the standard TCF preference keys that the ad request reads.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("IABTCF_PurposeConsents", "11111111111").putString("IABTCF_TCString", "tc").commit();

        CurrentAndExtremesActivity activity = Robolectric.buildActivity(CurrentAndExtremesActivity.class).setup().get();
        // 20 looper runs with 50 ms pauses for the screen and its banner to load.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        // The ad container's first child wraps the banner view.
        ViewGroup container = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.ad_container)).getChildAt(0);
        TimingAdView banner = (TimingAdView) container.getChildAt(0);
        // The placeholder text names the ad unit of the screen's zone.
        assertEquals("Ad: /weather/app/header_Main", ((TextView) banner.getChildAt(0)).getText().toString());
        // The stored consent becomes custom targeting: "Yes" for the ads purpose, and the TC
        // string passed through unchanged.
        assertEquals("Yes", banner.getLastRequest().getCustomTargeting().get("TCFPAads"));
        assertEquals("tc", banner.getLastRequest().getCustomTargeting().get("TCFconsent"));
    }

    @Test
    public void aClosedScreensWaitingBannerLeavesTheQueue() {
        Application app = ApplicationProvider.getApplicationContext();
        // Any object serves as the screen key that destroyAds looks ads up by.
        Object screen = new Object();
        Ads.timingAdShown = false; // no banner has loaded yet, so all but the main one wait
        // A footer banner for a zone other than the main one, made while no banner has loaded,
        // must be queued.
        ViewGroup container = (ViewGroup) Ads.inflateAdView(app, Ads.createAdRequest(app, Ads.TargetZone.WEERPLAZA_OTHER, null, null, null),
                null, "/weather/app/footer", screen, null, null);
        assertTrue(Ads.pendingTimingAds.contains(container.getChildAt(0)));
        Ads.destroyAds(screen);
        // Destroying the screen's ads must take the waiting banner out of the queue.
        assertFalse(Ads.pendingTimingAds.contains(container.getChildAt(0)));
    }
}
