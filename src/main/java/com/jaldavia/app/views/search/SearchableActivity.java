/*
 * Entry point for search intents. When the intent has data, it reads the country code from the
 * first path segment and the place id from the last, forwards them with the EXTRA_DATA_KEY name to
 * LocationDetailActivity, and finishes. Otherwise it shows a SearchResultsFragment on first
 * creation.
 */
package com.jaldavia.app.views.search;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jaldavia.app.views.base.BaseActivity;
import com.jaldavia.app.views.localweather.LocationDetailActivity;

import java.util.Locale;

import nl.weerplaza.app.R;

public class SearchableActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_fragment);

		// we're handling something on the intent
		final Intent intent = getIntent();
		final Uri data = intent.getData();
		if (data != null) {
			final String geoId = data.getLastPathSegment();
			final String countryCode = data.getPathSegments().get(0);

			Intent forecastActivity = new Intent(this, LocationDetailActivity.class);
			forecastActivity.putExtra("geo_id", geoId);
			forecastActivity.putExtra("name", getIntent().getStringExtra(SearchManager.EXTRA_DATA_KEY));
			forecastActivity.putExtra("country_code", countryCode.toLowerCase(Locale.US));
			// FORWARD_RESULT makes the detail activity send its result to whoever started this
			// one. RESULT_OK is set first because this activity finishes right away.
			forecastActivity.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			setResult(RESULT_OK);
			startActivity(forecastActivity);
			finish();
		} else if (savedInstanceState == null) {
			// Added only on first creation; after recreation the fragment manager restores it.
			getSupportFragmentManager().beginTransaction().add(R.id.fragment, new SearchResultsFragment(), null).commit();
		}
	}
}
