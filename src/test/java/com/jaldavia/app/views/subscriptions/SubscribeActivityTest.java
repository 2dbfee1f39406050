package com.jaldavia.app.views.subscriptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;



import nl.weerplaza.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import subscription.SubscriptionManager;
import subscription.SubscriptionState;

/** The subscribe screen with the billing stand-in: the yearly price, the state heard once, and a purchase that fails and gives the button back. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeActivityTest {
    @Test
    public void showsThePriceAndGivesTheButtonBackWhenThePurchaseFails() {
        shadowOf(Looper.getMainLooper()).idle(); // the store's answer at the application's start
        java.util.List<SubscriptionState> states = new java.util.ArrayList<>();
        SubscriptionManager.SubscriptionStateListener listener = states::add;
        SubscriptionManager.INSTANCE.addSubscriptionStateListener(listener);
        SubscribeActivity activity = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A listener is told the state when it joins, then once for the store's answer to the screen.
        assertEquals(2, java.util.Collections.frequency(states, SubscriptionState.FREE_USER));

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
