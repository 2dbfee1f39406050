package com.jaldavia.app.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.weather.CurrentLocationStore;

import java.util.List;

import nl.weerplaza.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The region choice: the country list, and the question before a country is taken. */
@RunWith(RobolectricTestRunner.class)
public class RegionCheckerActivityTest {
    @Test
    public void listsTheCountriesAndAsksBeforeTakingOne() {
        RegionCheckerActivity activity = Robolectric.buildActivity(RegionCheckerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.country_picker);
        List<String> names = CurrentLocationStore.getAvailableCountries().first;
        assertEquals(names.size(), list.getAdapter().getItemCount());
        int netherlands = names.indexOf("Netherlands");
        assertTrue(netherlands >= 0);

        list.scrollToPosition(netherlands);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(netherlands);
        assertEquals("Netherlands", ((TextView) row.itemView.findViewById(R.id.name)).getText().toString());
        row.itemView.performClick();

        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.are_you_sure),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("NL", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(activity.getString(R.string.pref_key_region), null));
    }
}
