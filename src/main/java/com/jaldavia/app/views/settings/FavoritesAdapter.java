/*
 * Backs the favorites list with one flat list of typed rows whose first three entries have a fixed
 * layout. Index 0 is a header, index 1 the current-location row, index 2 the favorites header,
 * followed by one row per favorite, or a single hint row when there are none. getCurrentLocation,
 * replaceCurrentLocation and removeItem depend on that layout through the fixed index 1 and the
 * size 3. Each row is inflated through data binding, and the holder looks its binding up again
 * from the item view when it is bound.
 */
package com.jaldavia.app.views.settings;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldavia.app.location.JaldaViaLocation;

import app.databinding.CurrentLocationBinding;
import app.databinding.LocationItemBinding;
import app.databinding.TextValueBinding;

import java.util.ArrayList;
import java.util.List;

import nl.weerplaza.app.R;

public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.BindingViewHolder> {

    /**
     * data holds a string resource id for headers, a location for favorite and current rows, and
     * null for the hint and an unset current row.
     */
    private static class Item {
        public final int viewType;
        public final Object data;

        public Item(int viewType, Object data) {
            this.viewType = viewType;
            this.data = data;
        }
    }

    public static final int TYPE_LOCATION = 0;
    public static final int TYPE_FAVTEXT = 1;
    public static final int TYPE_CURRENT_LOCATION = 2;
    public static final int TYPE_ADD_LOCATION_HINT = 3;

    private OnLocationClickListener listener;

    /**
     * For two favorites this holds five rows; with none it holds four, the last being the hint.
     */
    private final List<Item> items = new ArrayList<>(16);

    public FavoritesAdapter(List<JaldaViaLocation> locations, OnLocationClickListener listener) {
        this.listener = listener;

        items.add(new Item(TYPE_FAVTEXT, R.string.edit_fav_current_location_header));
        items.add(new Item(TYPE_CURRENT_LOCATION, null));

        items.add(new Item(TYPE_FAVTEXT, R.string.edit_favorites_header));

        for (JaldaViaLocation location : locations) {
            items.add(new Item(TYPE_LOCATION, location));
        }

        if (locations.isEmpty()) {
            items.add(new Item(TYPE_ADD_LOCATION_HINT, null));
        }
    }

    private void bindCurrentLocation(CurrentLocationBinding binding, JaldaViaLocation location) {
        binding.setLocation(location);
    }

    private void bindFavoriteLocation(LocationItemBinding binding, JaldaViaLocation location) {
        binding.setLocation(location);
    }

    private void bindHeader(TextValueBinding binding, int headerText) {
        binding.setValue(headerText);
    }

    /**
     * Index 1 always holds the current-location row, whose data may be null.
     */
    public JaldaViaLocation getCurrentLocation() {
        return (JaldaViaLocation) items.get(1).data;
    }

    /**
     * Casts whatever the row holds, so callers must pass a favorite or current-location position.
     */
    public JaldaViaLocation getLocation(int position) {
        return (JaldaViaLocation) items.get(position).data;
    }

    @Override
    public void onBindViewHolder(final BindingViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_FAVTEXT:
                bindHeader((TextValueBinding) holder.getBinding(), (Integer) items.get(position).data);
                break;
            case TYPE_LOCATION:
                final LocationItemBinding binding = (LocationItemBinding) holder.getBinding();
                bindFavoriteLocation(binding, (JaldaViaLocation) items.get(position).data);

                // A new listener is set on each bind and reports holder.getAdapterPosition() at
                // click time, so the position stays correct after earlier rows are removed.
                binding.setSettings(new OnLocationClickListener() {
                    @Override
                    public void onLocationClick(JaldaViaLocation location, int position) {
                        listener.onLocationClick(location, holder.getAdapterPosition());
                    }
                });
                break;
            case TYPE_ADD_LOCATION_HINT:
                break;
            case TYPE_CURRENT_LOCATION:
                bindCurrentLocation((CurrentLocationBinding) holder.getBinding(),
                        (JaldaViaLocation) items.get(position).data);
                break;
            default:
                throw new IllegalArgumentException("Unknown type: " +
                        holder.getItemViewType());
        }

        // Applies the bound values immediately, rather than on the next frame, so recycled rows
        // never show stale data.
        holder.getBinding().executePendingBindings();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).viewType;
    }

    @Override
    public BindingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_FAVTEXT:
                return new BindingViewHolder(R.layout.item_favorites_header, parent);
            case TYPE_LOCATION:
                return new BindingViewHolder(R.layout.item_favorite_location, parent);
            case TYPE_ADD_LOCATION_HINT:
                return new BindingViewHolder(R.layout.item_add_location_hint, parent);
            case TYPE_CURRENT_LOCATION:
                return new BindingViewHolder(R.layout.item_current_location, parent);
            default:
                throw new IllegalArgumentException("Unknown type: " + viewType);
        }
    }

    /**
     * With one favorite the list has four rows; removing index 3 leaves three, so the hint row is
     * inserted at index 3.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);

        if (items.size() == 3) {
            // No favorites left: show the hint
            items.add(3, new Item(TYPE_ADD_LOCATION_HINT, null));
            notifyItemInserted(3);
        }
    }

    /**
     * Replaces the row rather than mutating it, then notifies the change so RecyclerView rebinds
     * index 1.
     */
    public void replaceCurrentLocation(JaldaViaLocation replaceLocation) {
        items.remove(1);
        items.add(1, new Item(TYPE_CURRENT_LOCATION, replaceLocation));
        notifyItemChanged(1);
    }

    public static class BindingViewHolder extends RecyclerView.ViewHolder {

        public BindingViewHolder(@LayoutRes int layoutResID, ViewGroup parent) {
            super(DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                    layoutResID, parent, false).getRoot());
        }

        /**
         * The cast to T is unchecked; the caller must ask for the binding class that matches the
         * row's layout.
         */
        public <T extends ViewDataBinding> T getBinding() {
            return DataBindingUtil.getBinding(itemView);
        }
    }

    public interface OnLocationClickListener {
        void onLocationClick(JaldaViaLocation location, int position);
    }

}
