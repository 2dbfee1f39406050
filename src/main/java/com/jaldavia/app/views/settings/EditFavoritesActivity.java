/*
 * Hosts the favorites editing fragment and turns its selection callback into a result for whoever
 * launched it. When started with an app widget id, the chosen location is stored under that widget
 * id in "widget_shared_prefs" and a widget update is started. Otherwise the location and two flags
 * go back as result extras. A newly added location is first subscribed to four alert lists. Every
 * exit hides the soft keyboard and then finishes after a short delay.
 */
package com.jaldavia.app.views.settings;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import com.jaldavia.app.appwidget.WidgetUpdateService;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.location.JaldaviaLocationResolver;
import com.jaldavia.app.views.base.BaseActivity;

import app.weather.AlertSubscriber;

import nl.weerplaza.app.R;

public class EditFavoritesActivity extends BaseActivity implements
        EditFavoritesFragment.OnLocationSelectedListener {

    /**
     * Result extra keys read by the launching screen when no widget id was supplied.
     */
    public static final String EXTRA_SELECTED_LOCATION = "location";
    public static final String EXTRA_CURRENT_LOCATION_SELECTED = "is_current";
    public static final String EXTRA_LOCATION_ADDED = "location_added";
    private JaldaviaLocationResolver mLocationResolver;

    /**
     * Holds AppWidgetManager.INVALID_APPWIDGET_ID unless the launching intent carried a widget id;
     * this decides which result path onLocationSelected takes.
     */
    private int appWidgetId;

    /**
     * Hides the keyboard only if some view has focus, then posts finish() 100 ms later on the
     * current thread's looper.
     */
    private void closeKeyboardAndFinish() {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (getCurrentFocus() != null && imm != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        // Finish slightly delayed, after the keyboard has been hidden
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100);
    }

    /**
     * Passed into the fragment's arguments; returning false disables swipe-to-delete on favorite
     * rows.
     */
    protected boolean allowLocationRemoval() {
        return true;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Before super.onCreate, which tells the resolver that this activity is created.
        mLocationResolver = new JaldaviaLocationResolver(this);
        mLocationResolver.setLocationSettingsRequestCode(1010);
        super.onCreate(savedInstanceState);

        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        setContentView(R.layout.activity_edit_favorites);

        // Only added on first creation; after recreation the fragment manager restores the
        // existing fragment, and adding again would create a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment, EditFavoritesFragment.newInstance(allowLocationRemoval()))
                    .commit();
        }
    }


    @Override
    public void onLocationSelected(final JaldaViaLocation location,
                                   final boolean isCurrent,
                                   final boolean locationAdded
    ) {
        // Only new locations are subscribed; the four lists get the same location, and only
        // "warning" is called with true.
        if (locationAdded) {
            new AlertSubscriber(this, "my_locations").addOrUpdate(location, false);
            new AlertSubscriber(this, "flash").addOrUpdate(location, false);
            new AlertSubscriber(this, "splash").addOrUpdate(location, false);
            new AlertSubscriber(this, "warning").addOrUpdate(location, true);
        }

        Intent intent = new Intent();

        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            // The widget id is echoed back so a widget configuration caller can identify which
            // widget was set up.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Store the chosen location for this widget
            SharedPreferences sharedPrefs = getSharedPreferences("widget_shared_prefs", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            // Key is the widget id as text and value a marker or the location id; for widget 42
            // and a favorite this stores "42" mapped to that location's id, and for the current
            // location it stores "current_location".
            editor.putString(Integer.toString(appWidgetId), isCurrent ? "current_location" : location.id).apply();
            WidgetUpdateService.start(this);
        } else {
            intent.putExtra(EXTRA_SELECTED_LOCATION, location);
            intent.putExtra(EXTRA_CURRENT_LOCATION_SELECTED, isCurrent);
            intent.putExtra(EXTRA_LOCATION_ADDED, locationAdded);
        }

        // The result is set before finishing, so the caller receives RESULT_OK with whichever
        // extras the branch above filled.
        setResult(RESULT_OK, intent);
        closeKeyboardAndFinish();
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            closeKeyboardAndFinish();
        }
        // The home item still falls through to super after scheduling the finish.
        return super.onOptionsItemSelected(item);
    }
}
