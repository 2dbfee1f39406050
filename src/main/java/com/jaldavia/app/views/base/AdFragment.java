/*
 * Forwards this fragment's destroy, pause and resume events to Ads along with adData, which stays
 * an empty array unless a subclass assigns it.
 */
package com.jaldavia.app.views.base;

import androidx.fragment.app.Fragment;

import com.jaldavia.app.ads.Ads;

public class AdFragment extends Fragment {
	protected byte[] adData = new byte[0];

	@Override
	public void onDestroy() {
		super.onDestroy();
		Ads.destroyAds(adData);
	}

	@Override
	public void onPause() {
		super.onPause();
		Ads.pauseAds(adData);
	}

	@Override
	public void onResume() {
		super.onResume();
		Ads.resumeAds(adData);
	}
}
