/*
 * Shows the local weather fragment for the "geo_id" intent extra, with a custom title bar holding
 * the shortened "name" extra and a country flag. Favorite changes from the fragment are written to
 * four AlertSubscriber stores: "my_locations", "splash", "warning" and "flash". A snackbar then
 * confirms the change. Home/up closes the screen.
 */
package com.jaldavia.app.views.localweather;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import app.weather.AlertSubscriber;
import app.weather.ui.FavoriteContract;

import com.google.android.material.snackbar.Snackbar;
import com.jaldavia.app.ads.Ads;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.views.base.BaseActivity;

import nl.weerplaza.app.R;

public class LocationDetailActivity extends BaseActivity implements FavoriteContract {

	/**
	 * Each store is opened by name in onCreate and is keyed by location id.
	 */
	private AlertSubscriber myLocationsStore;
	private AlertSubscriber splashStore;
	private AlertSubscriber warningStore;
	private AlertSubscriber flashStore;

	@Override
	public void onFavoriteChanged(boolean isLocationFavorite, JaldaViaLocation location) {
		View anchor;
		String message;
		if (!isLocationFavorite) {
			myLocationsStore.remove(location.id);
			flashStore.removeAndNotify(location.id, false);
			warningStore.removeAndNotify(location.id, false);
			splashStore.remove(location.id);
			anchor = findViewById( R.id.fragment );
			message = getString(R.string.favorite_removed, getIntent().getStringExtra("name"));
		} else {
			myLocationsStore.add(location);
			splashStore.addOrUpdate(location, false);
			warningStore.addOrUpdate(location, false);
			flashStore.add(location);
			anchor = findViewById( R.id.fragment );
			message = getString(R.string.favorite_added, getIntent().getStringExtra("name"));
		}

		Snackbar.make(anchor, message, Snackbar.LENGTH_LONG)
				.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_fragment);

		final String geoId = getIntent().getStringExtra("geo_id");
		if (geoId == null) {
			finish();
		}

		myLocationsStore = new AlertSubscriber(this, "my_locations");
		splashStore = new AlertSubscriber(this, "splash");
		warningStore = new AlertSubscriber(this, "warning");
		flashStore = new AlertSubscriber(this, "flash");

		// The fragment is added only on first creation; after recreation the fragment manager
		// restores it. The last argument tells the fragment whether the geoId is already in
		// "my_locations".
		if (savedInstanceState == null) {
			LocalWeatherFragment fragment = LocalWeatherFragment.Companion.newInstance(
					Ads.TargetZone.WEERPLAZA_WERELDWEER,
					geoId,
					false,
					myLocationsStore.contains(geoId)
			);
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commit();
		}

		setTitle(getIntent().getStringExtra("name"));

		TextView customView = (TextView)LayoutInflater.from(this).inflate(R.layout.detail_title, null, false);
		// Caps the title at half the screen width; for example, a 1080 px wide screen gives a 540
		// px limit.
		customView.setMaxWidth(getResources().getDisplayMetrics().widthPixels / 2);
		customView.setText(JaldaViaLocation.getShortenedLocationName(getIntent().getStringExtra("name")));
		// Looks up a drawable named "vlag_" plus the country code, such as "vlag_nl".
		// getIdentifier returns 0 when there is none, and then no flag is set.
		final int resId = getResources().getIdentifier("vlag_"+getIntent().getStringExtra("country_code"), "drawable", getPackageName());
		if (resId > 0) {
			customView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
		}

		// Hides the normal title and shows the custom view in the action bar instead.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(customView);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
