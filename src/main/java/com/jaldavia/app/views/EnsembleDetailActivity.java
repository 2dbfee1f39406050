/*
 * Shows the graphs of one ensemble model for one location, one graph per element in a ViewPager,
 * with a dialog to switch location. The Ensemble arrives serialized in the intent, and only the
 * locations of its first region are offered. selectLocation is the central step: it stores the
 * index, builds a new EnsembleGraphAdapter with that location's code, sets the titles and logs a
 * screen view. Page swipes update the element title through updateTitle. The location index and
 * graph position are written to the saved state.
 */
package com.jaldavia.app.views;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jaldavia.app.model.Ensemble;
import com.rd.PageIndicatorView;

import java.util.List;

import app.databinding.EnsembleDetailBinding;

import app.weather.AnalyticsTracker;

import com.bumptech.glide.Glide;

import nl.weerplaza.app.R;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class EnsembleDetailActivity extends AppCompatActivity {

    private EnsembleDetailBinding binding;
    private ViewPager viewPager;
    private TextView titleView;
    private PageIndicatorView pageIndicator;
    private TextView explanationView;
    private View actionButton;

    private Ensemble ensemble;
    private List<Ensemble.Location> locations;
    /**
     * Index into locations; read by trackPageView and written to the saved state.
     */
    private int currentLocation = 0;
    /**
     * Last selected pager page, written by updateTitle.
     */
    private int graphPosition = 0;

    private void onActionButtonClick(View view) {
        showLocationDialog();
    }

    private void onLocationSelected(DialogInterface dialog, int which) {
        selectLocation(which);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = EnsembleDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        viewPager = binding.viewPager;
        titleView = binding.titleView;
        pageIndicator = binding.pageIndicator;
        explanationView = binding.explanationView;

        // Each page swipe refreshes the element title and records the new position.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle(position);
            }
        });

        actionButton = binding.actionButton;
        actionButton.setOnClickListener(view -> onActionButtonClick(view));

        Intent intent = getIntent();
        ensemble = (Ensemble) intent.getSerializableExtra("item");

        // Only the first region's locations are used, so the intent must carry an Ensemble with at
        // least one region.
        locations = ensemble.regions.get(0).locations;

        setSupportActionBar(binding.toolbar);

        // On recreation the saved location is applied again through selectLocation, which rebuilds
        // the adapter and logs another screen view.
        if (savedInstanceState != null) {
            currentLocation = savedInstanceState.getInt("current_location");
            graphPosition = savedInstanceState.getInt("current_graph_position");
            selectLocation(currentLocation);
            viewPager.setCurrentItem(graphPosition);
        } else {
            // When the caller gives no region, the location named midden is looked for.
            String selectedRegion = intent.getStringExtra("selected_region");
            if (selectedRegion == null) {
                selectedRegion = "midden";
            }

            // Names are compared ignoring case, and the loop does not stop at a match, so with
            // duplicate names the last match is selected. With no match, the first location is shown.
            for (int i = 0; i < locations.size(); i++) {
                Ensemble.Location location = locations.get(i);
                if (location.name.equalsIgnoreCase(selectedRegion)) {
                    selectLocation(i);
                }
            }
            if (viewPager.getAdapter() == null) {
                selectLocation(currentLocation);
            }
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pageIndicator.setViewPager(viewPager);

        // Filled only when the inflated layout provides this view; the text includes the model
        // name.
        if (explanationView != null) {
            explanationView.setText(getString(R.string.ensemble_explanation, ensemble.model));
        }
    }

    private void trackPageView() {
        Ensemble.Location location = locations.get(currentLocation);

        String type;
        // Maps the model name to the analytics type, e.g. gfs-expert becomes gens_pluim. Models
        // not listed are sent unchanged.
        switch (ensemble.model) {
            case "ecmwf":
                type = "eps";
                break;

            case "ecmwf-expert":
                type = "eps_pluim";
                break;

            case "gfs":
                type = "gens";
                break;

            case "gfs-expert":
                type = "gens_pluim";
                break;

            case "gfs en ecmwf":
                type = "both";
                break;

            case "gfs en ecmwf expert":
                type = "both_pluim";
                break;

            default:
                type = ensemble.model;
        }

        String lowerLocation;
        // Noord(oost) is special-cased because lowercasing alone would keep the parentheses. Other
        // names are only lowercased, so Midden with the ecmwf model gives
        // /15daagse/?type=eps&r=midden.
        if (location.name.equals("Noord(oost)")) {
            lowerLocation = "noordoost";
        } else {
            lowerLocation = location.name.toLowerCase();
        }
        AnalyticsTracker.INSTANCE.trackScreenView(EnsembleDetailActivity.class.getSimpleName(),
                "/15daagse/?type=" + type + "&r=" + lowerLocation);
    }

    private void updateTitle(int position) {
        graphPosition = position;

        // In portrait a separate view holds the element title while the toolbar shows the
        // location. In landscape the element title goes into the toolbar instead.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            titleView.setText(getString(R.string.ensemble_title, ensemble.model, ensemble.elements.get
                    (position).name));
        } else {
            getSupportActionBar().setTitle(getString(R.string.ensemble_title, ensemble.model, ensemble.elements.get
                    (position).name));
        }
    }

    private void showLocationDialog() {
        ArrayAdapter<Ensemble.Location> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice,
                locations);
        // ArrayAdapter lists each Location by its toString, and the tapped index goes straight to
        // selectLocation.
        new AlertDialog.Builder(this).setAdapter(adapter, this::onLocationSelected).show();
    }

    private void selectLocation(int which) {
        currentLocation = which;

        Ensemble.Location location = locations.get(which);

        // A new adapter is built for each location so every page URL is rebuilt with the new code.
        viewPager.setAdapter(new EnsembleGraphAdapter(ensemble.elements, location.code));
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getSupportActionBar().setTitle(getString(R.string.ensemble_toolbar_title, location.name));
        }

        // The title and the stored position are reset to the first element for the new adapter.
        updateTitle(0);
        trackPageView();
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

        // Forces every page to be rebuilt, since getItemPosition returns POSITION_NONE, which
        // reloads the graphs. It needs an adapter to have been set during onCreate.
        viewPager.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("current_location", currentLocation);
        bundle.putInt("current_graph_position", graphPosition);
    }

    /**
     * One centered image per ensemble element. The URL is the element's link with {code} replaced
     * by the location code, e.g. a link ending graph_{code} with code ab becomes graph_ab.
     */
    private class EnsembleGraphAdapter extends PagerAdapter {
        private final List<Ensemble.Element> elements;
        private final String code;

        public EnsembleGraphAdapter(List<Ensemble.Element> elements, String code) {
            this.elements = elements;
            this.code = code;
        }

        @Override
        public int getCount() {
            return elements.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE: on notifyDataSetChanged every page is treated as stale and rebuilt.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);


            Glide.with(container.getContext()).load(elements.get(position).link.replace("{code}", code))
                    .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(imageView);

            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

}
