/*
 * Shows the satellite screen with a toolbar titled by the nav_sun string, and its up button just
 * finishes the activity.
 */
package com.jaldavia.app.satelite

import android.os.Bundle
import android.view.MenuItem
import androidx.compose.runtime.internal.StabilityInferred
import com.jaldavia.app.R
import com.jaldavia.app.views.base.BaseActivity
import databinding.ActivitySatelliteBinding

@StabilityInferred(parameters = 0)
class SatelliteActivity : BaseActivity() {
    private lateinit var ui: ActivitySatelliteBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ui = ActivitySatelliteBinding.inflate(layoutInflater)
        setContentView(ui.root)
        setSupportActionBar(ui.toolbar)
        supportActionBar?.setTitle(R.string.nav_sun)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun screenName(): String {
        // The screen name is a fixed literal here, not a string resource.
        return "satelliet"
    }
}
