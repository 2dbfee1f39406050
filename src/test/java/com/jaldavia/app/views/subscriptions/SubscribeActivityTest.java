package com.jaldavia.app.views.subscriptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import app.weather.AnalyticsTracker;
import app.weather.GenericSettings;

import nl.weerplaza.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import subscription.SubscriptionManager;

/** The subscribe screen with the billing stand-in: the yearly price, and a purchase that fails and gives the button back. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeActivityTest {
    @Test
    public void showsThePriceAndGivesTheButtonBackWhenThePurchaseFails() {
        AnalyticsTracker.INSTANCE.initialize(ApplicationProvider.getApplicationContext());
        GenericSettings.INSTANCE.initialize(ApplicationProvider.getApplicationContext());
        SubscriptionManager.INSTANCE.initialize(ApplicationProvider.getApplicationContext());
        SubscribeActivity activity = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("€ 4,99 per year", activity.<android.widget.TextView>findViewById(R.id.subscriptionPrice).getText().toString());
        assertTrue(SubscriptionManager.INSTANCE.hasAds());

        View buy = activity.findViewById(R.id.buyNow);
        buy.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buyNowLoader).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, buy.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.buyNowLoader).getVisibility());
        assertTrue(SubscriptionManager.INSTANCE.hasAds());
    }
}
