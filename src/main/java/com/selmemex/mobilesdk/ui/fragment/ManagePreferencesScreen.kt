/*
 * Shows a pager whose pages 0 and 1 match a purpose tab and a vendor tab in a custom tab strip.
 * onViewCreated first styles and labels the tabs from ConsentManager data. It then attaches the
 * adapter and tab clicks, and finally jumps to the page given by the "page" argument. An indicator
 * view slides under the tab that matches the pager's scroll position. The binding exists only
 * between onCreateView and onDestroyView.
 */
package com.selmemex.mobilesdk.ui.fragment

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import f5.ConsentManager

import o5.ManagePreferencesBinding

import p5.applyAccentColor
import p5.applyBackgroundColor
import p5.applyBoldFont
import p5.applyTextColor

import x5.PreferencesPagerAdapter

class ManagePreferencesScreen : Fragment() {
    private var _binding: ManagePreferencesBinding? = null
    /**
     * Throws if read outside the onCreateView to onDestroyView window; use _binding wherever the
     * view may be gone.
     */
    private val binding get() = _binding!!

    private var adapter: PreferencesPagerAdapter? = null

    /**
     * Each of the three blocks is skipped when its ConsentManager source returns null, so the
     * layout keeps its defaults.
     */
    private fun applyVariables() {
        ConsentManager.getUiConfig()?.let {
            applyBackgroundColor(binding.pmMpTabLayout.root, it.backgroundColor)
            applyTextColor(binding.pmMpTabLayout.pmVendorTab, it.paragraphFontColor)
            applyAccentColor(binding.pmMpTabLayout.pmVendorTab, it.accentFontColor)
            applyTextColor(binding.pmMpTabLayout.pmPurposeTab, it.paragraphFontColor)
            applyAccentColor(binding.pmMpTabLayout.pmPurposeTab, it.accentFontColor)
            applyBackgroundColor(binding.pmMpTabLayout.pmTabIndicator, it.accentFontColor)
        }

        ConsentManager.getLangLocalization()?.let {
            binding.pmMpTabLayout.pmPurposeTab.text = it.purposes
            // A missing accessibility string becomes an empty content description rather than
            // null.
            binding.pmMpTabLayout.pmPurposeTab.contentDescription = it.accessibilityPurposeList ?: ""
            binding.pmMpTabLayout.pmVendorTab.text = it.vendors
            binding.pmMpTabLayout.pmVendorTab.contentDescription = it.accessibilityVendorList ?: ""
        }

        ConsentManager.getConfiguration()?.uiConfig?.globalUiConfig?.let {
            applyBoldFont(
                binding.pmMpTabLayout.pmPurposeTab,
                it.androidCustomFont?.androidBoldFontName ?: ""
            )
            applyBoldFont(
                binding.pmMpTabLayout.pmVendorTab,
                it.androidCustomFont?.androidBoldFontName ?: ""
            )
        }
    }

    private fun selectTab(view: View) {
        // Moves the indicator's x to the given tab's x over 100 ms; for example, moving to page 1
        // slides it from under the purpose tab to under the vendor tab.
        ObjectAnimator.ofFloat(binding.pmMpTabLayout.pmTabIndicator, "x", view.x).apply {
            duration = 100
            start()
        }
    }

    private fun setupUi() {
        binding.pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // The position is the first visible page, so while dragging from page 0 toward
                // page 1 it stays 0. The indicator moves only once page 1 settles, and any other
                // position is ignored.
                when (position) {
                    0 -> selectTab(binding.pmMpTabLayout.pmPurposeTab)
                    1 -> selectTab(binding.pmMpTabLayout.pmVendorTab)
                }
            }

            override fun onPageSelected(position: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
        })

        // The child fragment manager ties the page fragments to this fragment's lifecycle.
        adapter = PreferencesPagerAdapter(childFragmentManager)
        binding.pager.adapter = adapter

        binding.pmMpTabLayout.pmPurposeTab.setOnClickListener { binding.pager.setCurrentItem(0) }
        binding.pmMpTabLayout.pmVendorTab.setOnClickListener { binding.pager.setCurrentItem(1) }
    }

    fun changeSide(selection: Int) {
        // Checks _binding so that a call made before the view exists or after it is destroyed does
        // nothing instead of throwing. The switch is animated.
        _binding?.let { binding ->
            binding.pager.setCurrentItem(selection, true)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ManagePreferencesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If there are no arguments or no "page" key, the page is 0.
        val selection = arguments?.getInt("page") ?: 0

        applyVariables()

        setupUi()

        // This runs after setupUi so the adapter is attached before a page is selected.
        changeSide(selection)
    }
}
