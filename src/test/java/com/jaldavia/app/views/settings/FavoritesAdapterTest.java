/*
 * Builds a FavoritesAdapter over a single place, then creates and binds view holders by position
 * on a bare RecyclerView. The bound views are read through their data-binding classes:
 * CurrentLocationBinding at position 1 and LocationItemBinding at position 3. The test checks the
 * titles, the right-hand compound drawable, and that tapping a row's icon reports the place to the
 * listener.
 */
package com.jaldavia.app.views.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.CurrentLocationBinding;
import app.databinding.LocationItemBinding;

import com.jaldavia.app.location.JaldaViaLocation;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The favourites list rows, bound through the app's data bindings. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesAdapterTest {
    @Test
    public void rowsShowNameAndFlagAndReportTheSettingsTap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new LinearLayoutManager(activity));
        JaldaViaLocation gent = new JaldaViaLocation("1000202", "Gent", 51.05, 3.72, "BE", null);
        // One-element arrays let the lambda store what it receives, because Java lambdas capture
        // only effectively final locals.
        JaldaViaLocation[] clicked = new JaldaViaLocation[1];
        int[] clickedPosition = new int[1];
        FavoritesAdapter adapter = new FavoritesAdapter(Collections.singletonList(gent), (location, position) -> {
            clicked[0] = location;
            clickedPosition[0] = position;
        });

        // getItemViewType picks the row kind for the position and createViewHolder inflates it;
        // binding position 1 must title the row "Location unknown".
        FavoritesAdapter.BindingViewHolder current = adapter.createViewHolder(parent, adapter.getItemViewType(1));
        adapter.bindViewHolder(current, 1);
        TextView currentTitle = current.<CurrentLocationBinding>getBinding().title;
        assertEquals("Location unknown", currentTitle.getText().toString());
        // getCompoundDrawables returns left, top, right and bottom in that order, so index 2 is
        // the right-hand drawable: absent on this row, present on a place's row.
        assertNull(currentTitle.getCompoundDrawables()[2]);

        // The only place is bound at position 3, after the adapter's other rows.
        FavoritesAdapter.BindingViewHolder row = adapter.createViewHolder(parent, adapter.getItemViewType(3));
        adapter.bindViewHolder(row, 3);
        LocationItemBinding binding = row.getBinding();
        assertEquals("Gent", binding.title.getText().toString());
        assertNotNull(binding.title.getCompoundDrawables()[2]);

        // The icon's click must reach the listener with the bound place; assertSame requires the
        // very same object, not an equal one.
        binding.icon.performClick();
        assertSame(gent, clicked[0]);
    }
}
