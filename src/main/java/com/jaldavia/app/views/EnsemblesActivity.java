/*
 * Lists the available ensemble models and opens the detail screen for the one tapped. onCreate
 * fetches the list through EnsemblesRequest, and the response fills the RecyclerView. When the
 * intent names a model key, the response also opens that model's detail straight away. The region
 * from the intent is forwarded only to the first detail opened.
 */
package com.jaldavia.app.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jaldavia.app.api.EnsemblesRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.model.Ensemble;
import com.jaldavia.app.views.base.BaseActivity;

import app.databinding.EnsemblesBinding;
import app.databinding.ItemEnsembleBinding;

import com.bumptech.glide.Glide;

import nl.weerplaza.app.R;

import timber.log.Timber;

public class EnsemblesActivity extends BaseActivity {

    private EnsemblesBinding binding;
    // region Fields
    Toolbar toolbar;
    RecyclerView recyclerView;

    /**
     * Model key from the intent; it is cleared once matched, so it opens a detail at most once.
     */
    private String selectedEnsemble;
    /**
     * Region handed only to the next detail screen. openDetail clears it, so later taps pass null
     * and the detail falls back to midden.
     */
    private String selectedRegion;
    // endregion

    // region Listeners
    private Response.ErrorListener errorListener = e -> EnsemblesActivity.logError(e);
    private Response.Listener<Ensemble[]> ensemblesListener = new Response.Listener<Ensemble[]>() {
        @Override
        public void onResponse(Ensemble[] response) {
            // Each response installs a new adapter, replacing any earlier list.
            recyclerView.setAdapter(new EnsembleListAdapter(response));

            Ensemble selected = findSelected(response);
            if (selected != null) {
                // Cleared before opening so the requested model is opened only once.
                selectedEnsemble = null;
                openDetail(selected);
            }
        }
    };
    // endregion

    // region Methods
    private static void logError(VolleyError e) {
        Timber.e(e, "Error getting ensembles: %s", e.getMessage());
    }

    private void openDetail(Ensemble ensemble) {
        startActivity(new Intent(this, EnsembleDetailActivity.class).putExtra("item", ensemble)
                .putExtra("selected_region", selectedRegion));
        // After the first opening, every later detail screen gets a null region.
        selectedRegion = null;
    }
    // endregion

    // region Life cycle
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = EnsemblesBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        toolbar = binding.toolbar;
        recyclerView = binding.recyclerView;

        selectedEnsemble = getIntent().getStringExtra("selected_ensemble");
        selectedRegion = getIntent().getStringExtra("selected_region");

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.ensembles);
        actionBar.setDisplayHomeAsUpEnabled(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        GlobalRequestQueue.get().add(new EnsemblesRequest(ensemblesListener, errorListener));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    // endregion

    @Override
    protected String screenName() {
        return "15daagse";
    }

    /**
     * Returns the first ensemble whose modelKey equals the requested key, or null when no key was
     * requested or none matches.
     */
    protected Ensemble findSelected(Ensemble[] ensembles) {
        if (selectedEnsemble == null) {
            return null;
        }

        for (Ensemble ensemble : ensembles) {
            if (ensemble.modelKey.equals(selectedEnsemble)) {
                return ensemble;
            }
        }
        return null;
    }

    // region Nested
    public class EnsembleListAdapter extends RecyclerView.Adapter<EnsembleListAdapter.EnsembleViewHolder> {
        private final Ensemble[] ensembles;

        public EnsembleListAdapter(Ensemble[] ensembles) {
            this.ensembles = ensembles;
        }

        @Override
        public void onBindViewHolder(EnsembleViewHolder holder, int position) {
            Glide.with(holder.itemView.getContext()).load(ensembles[position].icon).into(holder.iconView);
            // The model name goes into modelView and the title into titleView; see the holder for
            // which layout fields these are.
            holder.modelView.setText(ensembles[position].model);
            holder.titleView.setText(ensembles[position].title);
        }

        @Override
        public EnsembleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            ItemEnsembleBinding binding = ItemEnsembleBinding.inflate(inflater, parent, false);
            return new EnsembleViewHolder(binding);
        }

        @Override
        public int getItemCount() {
            return ensembles.length;
        }

        public class EnsembleViewHolder extends RecyclerView.ViewHolder {
            // region Fields
            protected TextView modelView;
            protected TextView titleView;
            protected ImageView iconView;
            // endregion

            public EnsembleViewHolder(ItemEnsembleBinding binding) {
                super(binding.getRoot());

                // The mapping is crossed: modelView is the layout's title field and titleView its
                // description field.
                modelView = binding.title;
                titleView = binding.description;
                iconView = binding.icon;

                itemView.setOnClickListener(view -> onItemClick(view));
            }

            private void onItemClick(View view) {
                // Looks the ensemble up by the holder's current adapter position, so the tap
                // follows the row shown even after rebinding.
                Ensemble ensemble = ensembles[getAdapterPosition()];

                openDetail(ensemble);
            }
        }
    }
    // endregion
}
