/*
 * Common activity base that finds the layout's action_bar toolbar when content is set, and hides
 * or shows it on request. Each resume logs the screenName() value to analytics and registers the
 * activity on the default EventBus. Each pause unregisters it, so bus events reach it only while
 * it is resumed. It also creates a PermissionUtil bound to the activity result registry in
 * onCreate.
 */
package com.jaldavia.app.views.base;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.weather.AnalyticsTracker;

import com.jaldavia.app.api.volley.RequestErrorEvent;
import com.jaldavia.app.util.PermissionUtil;
import com.jaldavia.app.views.widget.ShadowLinearLayout;

import nl.weerplaza.app.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

public class BaseActivity extends AppCompatActivity {
	private static final String TAG = "BaseActivity";

	private boolean mToolbarHidden = false;
	private Toolbar mToolbar;
	public PermissionUtil permissionUtils;

	/**
	 * Needs setContentView to have found an action_bar toolbar first. The flag makes repeated
	 * calls do nothing.
	 */
	public void hideToolbar() {
		if (!mToolbarHidden) {
			mToolbarHidden = true;
			mToolbar.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setBackgroundDrawableResource(android.R.color.white);
		super.onCreate(savedInstanceState);

		// Initialize PermissionUtil for permission requests
		permissionUtils = PermissionUtil.create(this, getActivityResultRegistry());
		permissionUtils.onCreate(this);
	}

	/**
	 * Default handler for RequestErrorEvent posted on the bus while the activity is resumed; it
	 * does nothing, and subclasses may override it.
	 */
	public void onEvent(RequestErrorEvent event) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any EventBusException from unregistering is swallowed, so a pause never fails because of
		// the bus.
		try {
			EventBus.getDefault().unregister(this);
		} catch (EventBusException e) {
			// ignore
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// screenName() returns null unless a subclass overrides it, and that null is passed
		// straight to logEvent.
		AnalyticsTracker.INSTANCE.logEvent(screenName());

		try {
			EventBus.getDefault().register(this);
		} catch (EventBusException e) {
			// ignore
		}
	}

	protected String screenName() {
		return null;
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);

		// If the layout has no action_bar view, mToolbar stays null, no support action bar is set,
		// and the shadow layout is not anchored.
		mToolbar = findViewById(R.id.action_bar);
		if (mToolbar != null) {
			mToolbar.setPopupTheme(R.style.PopupTheme);
			setSupportActionBar(mToolbar);

			ShadowLinearLayout shadowLinearLayout = findViewById(R.id.shadow_layout);
			if (shadowLinearLayout != null) {
				shadowLinearLayout.onAnchorUpdated(R.drawable.bottom_shadow, mToolbar);
			}
		}
	}

	public void showToolbar() {
		if (mToolbarHidden) {
			mToolbarHidden = false;
			mToolbar.setVisibility(View.VISIBLE);
		}
	}

}
