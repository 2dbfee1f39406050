/*
 * Shows two swipeable image galleries, current conditions and extremes, in one ViewPager, and a
 * button flips between them. onCreate reads the starting mode and an optional subtype from the
 * intent, then sends two channel requests. Each response builds its own ImagePagerAdapter and
 * calls applyMode, which installs the adapter matching showCurrent once that adapter exists. The
 * showCurrent flag, the two adapters and the pager's current adapter are the shared state every
 * path compares. On every resume the banner area is filled or emptied according to the
 * subscription state.
 */
package com.jaldavia.app.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import subscription.SubscriptionManager;
import subscription.SubscriptionState;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jaldavia.app.ads.Ads;
import com.jaldavia.app.api.ChannelRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.model.ChannelResponse;
import com.jaldavia.app.views.base.BaseActivity;
import com.rd.PageIndicatorView;

import app.databinding.CurrentAndExtremesBinding;

import java.util.List;

import com.bumptech.glide.Glide;

import nl.weerplaza.app.R;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.weather.AnalyticsTracker;

import timber.log.Timber;

public class CurrentAndExtremesActivity extends BaseActivity {

    // region Fields
    private CurrentAndExtremesBinding binding;
    private Toolbar toolbar;
    private ViewPager viewPager;
    private PageIndicatorView pageIndicator;
    private LinearLayout adContainer;
    private TextView switchButton;

    /**
     * Passed unchanged to Ads.createAdView on every free-user resume; nothing in this class
     * synchronizes on it.
     */
    private Object adLock = new Object();

    /**
     * True when the current gallery should be visible; flipped by the switch button and compared
     * against the pager's adapter in applyMode.
     */
    private boolean showCurrent;
    /**
     * Optional subtype from the intent; when set, the gallery of the starting mode opens on the
     * first item whose subtype equals it.
     */
    private String subType;
    // endregion

    // region Adapters
    ImagePagerAdapter currentAdapter;
    ImagePagerAdapter extremesAdapter;
    // endregion

    // region Listeners
    private Response.ErrorListener errorListener = e -> CurrentAndExtremesActivity.logError(e);
    private Response.Listener<ChannelResponse> currentListener = new Response.Listener<ChannelResponse>() {
        @Override
        public void onResponse(ChannelResponse response) {
            List<ChannelResponse.Item> items = response.map.currentItems;
            currentAdapter = new ImagePagerAdapter(items);

            // The subtype is searched only in the list that matches the starting mode, so it never
            // positions the other gallery. Example: showCurrent true, items with subtypes a, b, c
            // and subType b gives currentItem 1.
            int currentItem = -1;
            if (showCurrent) {
                currentItem = findSubtypeIndex(items);
            }

            applyMode(switchButton, currentItem);
        }
    };
    private Response.Listener<ChannelResponse> extremesListener = new Response.Listener<ChannelResponse>() {
        @Override
        public void onResponse(ChannelResponse response) {
            List<ChannelResponse.Item> items = response.map.extremesItems;
            extremesAdapter = new ImagePagerAdapter(items);

            int currentItem = -1;
            if (!showCurrent) {
                currentItem = findSubtypeIndex(items);
            }

            // If showCurrent is true and this response comes first, applyMode changes nothing: the
            // pager adapter and currentAdapter are both still null. The current listener shows the
            // gallery when its response arrives.
            applyMode(switchButton, currentItem);
        }
    };
    // endregion

    // region Switching
    private void toggleMode(View view) {
        // The flag flips even when the target adapter has not loaded yet. applyMode then returns
        // early, and the gallery, title and button text stay as they are until that response
        // arrives and calls applyMode.
        showCurrent = !showCurrent;
        resetMode((TextView) view);
    }

    private void resetMode(TextView view) {
        // Passing -1 skips the subtype page jump, so a manual switch never moves to the subtype's
        // page.
        applyMode(view, -1);
    }

    /**
     * Switches only when the pager's adapter differs from the one the mode wants, so calls for the
     * mode already showing change nothing and log no extra screen view. A currentItem of -1 means
     * no page jump.
     */
    private void applyMode(TextView switchButton, int currentItem) {
        if (!showCurrent && viewPager.getAdapter() != extremesAdapter) {
            // Extremes are not loaded yet, so everything is left as it is; the extremes listener
            // calls back in when its response arrives.
            if (extremesAdapter == null) {
                return;
            }

            // Show extremes.
            viewPager.setAdapter(extremesAdapter);
            toolbar.setTitle(R.string.extremes);
            switchButton.setText(R.string.switch_to_current);

            if (currentItem >= 0) {
                viewPager.setCurrentItem(currentItem);
            }

            AnalyticsTracker.INSTANCE.trackScreenView(CurrentAndExtremesActivity.class.getSimpleName(), "/actueel/extremen/");
        } else if (showCurrent && viewPager.getAdapter() != currentAdapter) {
            if (currentAdapter == null) {
                return;
            }

            // Show current.
            viewPager.setAdapter(currentAdapter);
            toolbar.setTitle(R.string.current);
            switchButton.setText(R.string.switch_to_extremes);

            if (currentItem >= 0) {
                viewPager.setCurrentItem(currentItem);
            }

            AnalyticsTracker.INSTANCE.trackScreenView(CurrentAndExtremesActivity.class.getSimpleName(), "/actueel/");
        }

        // The indicator is bound only once an adapter exists, and it is rebound after each pass so
        // it tracks the adapter now in the pager.
        if (viewPager.getAdapter() != null) {
            pageIndicator.setViewPager(viewPager);
        }
    }
    // endregion

    private static void logError(VolleyError e) {
        Timber.e(e, "Error getting current/extremes: %s", e.getMessage());
    }

    private void onSwitchClick(View view) {
        toggleMode(view);
    }

    // region Life cycle
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = CurrentAndExtremesBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        toolbar = binding.toolbar;
        viewPager = binding.viewPager;
        pageIndicator = binding.pageIndicator;

        adContainer = binding.adContainer;

        switchButton = binding.switchButton;
        switchButton.setOnClickListener(view -> onSwitchClick(view));

        Intent intent = getIntent();
        // Defaults to the current gallery when the caller gives no show_current extra. sub_type
        // may be null, which turns off the initial page search.
        showCurrent = intent.getBooleanExtra("show_current", true);
        subType = intent.getStringExtra("sub_type");

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // Initial title only; applyMode sets the toolbar title to current or extremes whenever it
        // swaps galleries.
        actionBar.setTitle(R.string.current);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Both requests go out together and may answer in either order. The listeners and
        // applyMode handle either order.
        GlobalRequestQueue.get().add(new ChannelRequest(false, currentListener, errorListener));
        GlobalRequestQueue.get().add(new ChannelRequest(true, extremesListener, errorListener));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Together with getItemPosition returning POSITION_NONE, this makes the pager drop and
        // rebuild its pages, which reloads the images on every resume.
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // A new listener is added on every resume. After handling its first state it removes
        // itself, so each one reacts to a single state change.
        SubscriptionManager.INSTANCE.addSubscriptionStateListener(new SubscriptionManager.SubscriptionStateListener() {
            @Override
            public void onStateChanged(SubscriptionState state) {
                // Subscribers get an empty container. Free users get any existing banner replaced
                // by a newly built one, so repeated resumes never stack banners. Other states
                // leave the container untouched.
                if (state == SubscriptionState.SUBSCRIPTION) {
                    adContainer.removeAllViews();
                } else if (state == SubscriptionState.FREE_USER) {
                    adContainer.removeAllViews();
                    adContainer.addView(Ads.createAdView(CurrentAndExtremesActivity.this,
                            Ads.createAdRequestWithoutContentUrl(CurrentAndExtremesActivity.this, Ads.TargetZone.WEERPLAZA_OTHER, null, null),
                            adContainer, R.string.zone_banner_header, adLock));
                }

                SubscriptionManager.INSTANCE.removeSubscriptionStateListener(this);
            }
        });
    }
    // endregion

    @Override
    protected String screenName() {
        return "actueel";
    }

    /**
     * Returns the index of the first item whose subtype equals subType, or -1 when subType is null
     * or nothing matches. Example: subtypes radar, temp, temp with subType temp gives 1.
     */
    protected int findSubtypeIndex(List<ChannelResponse.Item> items) {
        if (subType == null) {
            return -1;
        }

        for (int i = 0; i < items.size(); i++) {
            ChannelResponse.Item item = items.get(i);
            if (item.subtype.equals(subType)) {
                return i;
            }
        }

        return -1;
    }

    // region Classes
    private class ImagePagerAdapter extends PagerAdapter {
        private final List<ChannelResponse.Item> items;

        public ImagePagerAdapter(List<ChannelResponse.Item> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager that every existing page is stale whenever
            // notifyDataSetChanged runs.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is keyed by its ImageView, which instantiateItem returns and destroyItem
            // removes again.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_START);
            imageView.setAdjustViewBounds(true);

            Glide.with(container.getContext()).load(items.get(position).url).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(imageView);

            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
    // endregion
}
