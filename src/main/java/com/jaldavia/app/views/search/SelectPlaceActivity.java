package com.jaldavia.app.views.search;

import android.content.Intent;
import android.os.Bundle;

import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.views.base.BaseActivity;

import nl.weerplaza.app.R;

/**
 * Place picker: hosts the live search list and hands the picked place back to the caller as the
 * "location" extra of the result.
 */
public class SelectPlaceActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_fragment);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fragment, new SearchFragment(), null).commit();
		}
	}

	public void onPlaceSelected(JaldaViaLocation location) {
		setResult(RESULT_OK, new Intent().putExtra("location", location));
		finish();
	}
}
