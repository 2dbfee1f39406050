/*
 * Shows a screen whose layout comes from view binding, with its toolbar installed as the action
 * bar, a fixed title and an up arrow. Tapping that arrow finishes the activity instead of
 * navigating to a parent screen, and the screen reports a fixed name to its base class.
 */
package com.jaldavia.app.views.satellite

import android.os.Bundle
import android.view.MenuItem
import app.databinding.ActivitySatelliteBinding
import com.jaldavia.app.views.base.BaseActivity
import nl.weerplaza.app.R

class SatelliteActivity : BaseActivity() {
    private lateinit var binding: ActivitySatelliteBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivitySatelliteBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setTitle(R.string.nav_sun)
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the up arrow is handled here, and every other item goes to the base implementation.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun screenName(): String = "satelliet"
}
