/*
 * Shows a details page for one vendor, or for the publisher when the id argument is -5, with two
 * overall switches for consent and legitimate interest and three expandable switch lists. onResume
 * drives each showing in a fixed order: configureUi applies colours, texts and fonts from
 * ConsentManager, setupUi creates the adapters and the expand/collapse handlers, setData fills the
 * page from the arguments, and addListeners wires the two switches. Each prepare method rebuilds
 * one list from ConsentManager's vendor list and consent collections, and a set...AdapterData call
 * pushes it into its adapter and sets section visibility. Switch changes write into
 * ConsentManager's collections and then rebuild the lists they affect, using the itemId, itemType
 * and itemPosition fields that setData sets. Device storage disclosures load asynchronously, and
 * the header click handler and the load callback coordinate through disclosureLoaded,
 * disclosuresList and the spinner's visibility.
 */
package com.selmemex.mobilesdk.ui.fragment

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.model.Disclosure
import com.selmemex.mobilesdk.model.Feature
import com.selmemex.mobilesdk.model.LRVendorDisclosuresCallback
import com.selmemex.mobilesdk.model.Purpose
import com.selmemex.mobilesdk.model.SpecialFeature
import com.selmemex.mobilesdk.model.SpecialPurpose
import com.selmemex.mobilesdk.model.SwitchCategory
import com.selmemex.mobilesdk.model.Vendor
import com.selmemex.mobilesdk.model.configuration.LangLocalization
import com.selmemex.mobilesdk.ui.activity.WebViewScreen
import f5.ConsentManager
import i6.ConsentChoices
import i6.DurationFormatter
import i6.HtmlFormatter
import java.util.Locale
import o5.VendorsDetailsBinding
import p5.filtered
import p5.isNightMode
import p5.setBackgroundColor
import p5.setColor
import p5.setCompoundDrawableEndFromDrawable
import p5.setCompoundDrawableStartFromDrawable
import p5.setCompoundDrawablesOnEachSide
import p5.setCustomFont
import p5.setLinkText
import p5.setLinkTextColor
import p5.setTextColor
import x5.DisclosureAdapter
import x5.SwitchCategoryAdapter
import y5.VendorDetailsListener

internal class VendorsDetailsScreen : Fragment(), SwitchCategoryAdapter.SwitchItemListener, VendorDetailsListener {
    /**
     * Looked up in onViewCreated and released in onDestroyView together with the binding.
     */
    private var navController: NavController? = null
    /**
     * Adapters for the consent, legitimate-interest and feature sections. setupUi creates a fresh
     * set on every resume and gives each the current contents of its list.
     */
    private var firstAdapter: SwitchCategoryAdapter? = null
    private var secondAdapter: SwitchCategoryAdapter? = null
    private var thirdAdapter: SwitchCategoryAdapter? = null
    /**
     * Receives the disclosures from the vendor callback and is created with the same colours,
     * fonts and localization as the switch adapters.
     */
    private var disclosureAdapter: DisclosureAdapter? = null

    /**
     * Rows behind the three adapters. prepareFirstList and prepareListsForPublisher replace these
     * list objects, while prepareSecondList and prepareThirdList clear and refill the existing
     * ones, so every rebuild ends with updateItems to hand the adapter the current list.
     */
    private var firstList = mutableListOf<SwitchCategory>()
    private var secondList = mutableListOf<SwitchCategory>()
    private var thirdList = mutableListOf<SwitchCategory>()
    /**
     * Null until the disclosure callback runs. The header click handler treats null and empty the
     * same and shows the empty-list message.
     */
    private var disclosuresList: List<Disclosure>? = null

    /**
     * Vendor id being shown, or -5 for the publisher. It stays -1 until setData runs, and both
     * switch handlers branch on it.
     */
    private var itemId = -1
    /**
     * Set to 101 in setData only when the vendor is found. onConsentStateChanged passes it to
     * ConsentChoices.idsForType to pick the collection it edits.
     */
    private var itemType = -1
    /**
     * Set from the "position" argument, or -1 when none is given. onConsentStateChanged ignores
     * every change while it is -1.
     */
    private var itemPosition = -1
    /**
     * False until the disclosure callback fires, and reset by setDisclosureData on every resume.
     * The header click handler uses it to choose between toggling the list and showing the
     * spinner.
     */
    private var disclosureLoaded = false

    private var isTurned = false

    /**
     * Holds the views only between onCreateView and onDestroyView. The binding getter throws
     * outside that window, which is why the disclosure callback reads _binding directly.
     */
    private var _binding: VendorsDetailsBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = VendorsDetailsBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Dropping the binding here means any later access through binding throws, rather than
     * touching views that no longer exist.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        navController = null
        _binding = null
    }

    override fun onBackClick() {
        activity?.onBackPressed()
    }

    /**
     * Tapping a row name has no effect on this screen.
     */
    override fun onItemNameClicked(position: Int, listOf: Int, id: Int) {

    }

    /**
     * Legitimate-interest switch handler. For the publisher, it stores the flag, marks every
     * publisher leg-int purpose as consented when switched on, and then rebuilds all three
     * publisher lists. For a vendor, switching on adds the vendor id and its leg-int purposes and
     * rebuilds only the second list. Switching off only removes the vendor id and leaves the
     * purpose-level consents as they were. Unlike the consent handler, it does not check
     * itemPosition.
     */
    override fun onLegIntStateChanged(hasConsent: Boolean) {
        if (itemId == -5) {
            ConsentManager.setPublisherLegIntConsent(hasConsent)
            if (hasConsent) updateLegIntsOnVendorLegIntAccepted(-5)
            prepareListsForPublisher()
        } else {
            if (hasConsent) {
                // The contains check keeps the id from being added twice and skips the purpose
                // update and rebuild when consent was already recorded.
                if (!ConsentManager.vendorLegIntConsents().contains(itemId)) {
                    ConsentManager.vendorLegIntConsents().add(itemId)
                    updateLegIntsOnVendorLegIntAccepted(itemId)
                    prepareSecondList(itemId)
                }
            } else {
                if (ConsentManager.vendorLegIntConsents().contains(itemId)) {
                    ConsentManager.vendorLegIntConsents().remove(itemId)
                }
            }
        }
    }

    /**
     * Overall consent switch handler. It edits the collection that itemType selects, or the
     * publisher flag for -5, and then refreshes the lists that show purpose consents and
     * special-feature opt-ins.
     */
    override fun onConsentStateChanged(hasConsent: Boolean) {
        if (itemPosition != -1) {
            if (itemId == -5) {
                ConsentManager.setPublisherConsent(hasConsent)
                updatePurposesOnVendorAccepted(itemId, hasConsent)
                prepareListsForPublisher()
            } else {
                // Read once before any write, so the add and remove below run only when the state
                // actually changes.
                val hasGivenConsent = ConsentChoices.idsForType(itemType).contains(itemId)

                if (hasConsent) {
                    if (!hasGivenConsent)
                        ConsentChoices.idsForType(itemType).add(itemId)
                } else {
                    if (hasGivenConsent)
                        ConsentChoices.idsForType(itemType).remove(itemId)
                }

                // updatePurposesOnVendorAccepted does work only when hasConsent is true, so
                // switching off leaves purpose consents untouched. For example, switching on a
                // vendor with purposes [1,3] and special feature [2] adds 1 and 3 to
                // purposeConsents and 2 to specialFeatureOptIns, provided those ids exist in the
                // vendor list. The first and third lists are then rebuilt so those rows show as
                // on.
                updatePurposesOnVendorAccepted(itemId, hasConsent)
                prepareFirstList(itemId)
                prepareThirdList(itemId)
            }
        }
    }

    /**
     * Rebuilds the whole page on every resume. setupUi must run before setData, because setData's
     * prepare methods push rows into the adapters that setupUi creates.
     */
    override fun onResume() {
        super.onResume()
        configureUi()
        setupUi()
        // The !! throws when the fragment has no arguments. Bundle.getInt returns 0 for a missing
        // key, so position is non-null whenever arguments exist.
        val vendorId = arguments?.getInt("vendorId")!!
        val position = arguments?.getInt("position")
        // addListeners runs after this so that, on the first resume, the isChecked writes made
        // while filling the page happen before any checked-change listener exists.
        setData(vendorId, position)
        addListeners()
    }

    /**
     * Flips only the isTurned flag of the tapped row in the local list, chosen by the row's
     * categoryId, and then redraws it. Nothing here writes to ConsentManager.
     */
    override fun onSwitchItemClicked(position: Int, listOf: Int, id: Int) {
        when (listOf) {
            96, 97 -> {
                firstList[position].isTurned = !firstList[position].isTurned
                firstAdapter?.updateItems(firstList)
            }
            98 -> {
                secondList[position].isTurned = !secondList[position].isTurned
                secondAdapter?.updateItems(secondList)
            }
            99, 100 -> {
                thirdList[position].isTurned = !thirdList[position].isTurned
                thirdAdapter?.updateItems(thirdList)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Looks up the nav host from the activity, so the activity must contain
        // R.id.lrNavigationHostFragment by the time the view is created.
        navController = Navigation.findNavController(requireActivity(), R.id.lrNavigationHostFragment)

        val isNightMode: Boolean = requireContext().isNightMode()
        binding.svVendorConsent.setCompoundDrawablesOnEachSide(isNightMode, requireContext())
        binding.svVendorLegitimateInterest.setCompoundDrawablesOnEachSide(isNightMode, requireContext())
    }

    /**
     * Styling and texts come from three ConsentManager sources, and each block is skipped when its
     * source is null. Color.parseColor throws on a malformed string; only backgroundColor and the
     * two tints are guarded against blank values before parsing.
     */
    private fun configureUi() {
        context?.let { context ->
            ConsentManager.uiConfig()?.apply {
                binding.tvVdDisclosureDesc.setTextColor(paragraphFontColor)

                (binding.tvVdDisclosureDesc.background?.current as? GradientDrawable)?.apply { setColor(secondaryBackgroundColor) }
                (binding.tvVdDisclosureEmptyListMessage.background?.current as? GradientDrawable)?.apply { setColor(secondaryBackgroundColor) }

                binding.pmVdTitleLayout.pmTitleTv.setTextColor(tabTitleFontColor)
                binding.pmVdTitleLayout.pmTitleDescTv.setTextColor(paragraphFontColor)
                // When the configuration has no accent colour, links fall back to this fixed
                // colour string.
                binding.pmVdTitleLayout.pmTitleDescTv.setLinkTextColor(accentFontColor ?: "#ff8b00")

                if (!backgroundColor.isNullOrBlank()) {
                    binding.pmVdContainer.setBackgroundColor(Color.parseColor(backgroundColor))
                }

                binding.pmVdLegitimeInterestTv.setTextColor(paragraphFontColor)
                binding.pmVdNameTv.setTextColor(paragraphFontColor)
                binding.pmVdVendorConsentTv.setTextColor(paragraphFontColor)

                // Chooses the back-arrow drawable name by night mode so the arrow contrasts with
                // the background.
                val resourceName = if (context.isNightMode()) "arrow_left_white" else "arrow_left"
                binding.pmVdNameTv.setCompoundDrawableStartFromDrawable(resourceName, "no_icon")

                // TextView always returns four compound drawables: left, top, right and bottom.
                // Index 0 is the start arrow set just above, and it is null when nothing was set.
                if (binding.pmVdNameTv.compoundDrawables.isNotEmpty()) {
                    binding.pmVdNameTv.compoundDrawables[0]?.let { drawable ->
                        if (!paragraphFontColor.isNullOrBlank()) {
                            // Wrapping before tinting applies the tint through DrawableCompat on
                            // every API level.
                            DrawableCompat.setTint(DrawableCompat.wrap(drawable), Color.parseColor(paragraphFontColor))
                        }
                    }
                }

                binding.pmVdIabLayout.pmPurposeExplanationText.setTextColor(paragraphFontColor)

                binding.tvVdDisclosureExpandableTitle.tvExpandTitle.setTextColor(paragraphFontColor)
                // All four expandable headers start collapsed with a down arrow in the accent
                // colour. Their click handlers swap in the up arrow when a section opens.
                binding.tvVdDisclosureExpandableTitle.tvExpandTitle.setCompoundDrawableEndFromDrawable(
                    ContextCompat.getDrawable(requireContext(), R.drawable.lr_privacy_manager_ic_arrow_down_white),
                    ConsentManager.uiConfig()?.accentFontColor
                )

                binding.pmVdFirstExpandableTitle.tvExpandTitle.setTextColor(paragraphFontColor)
                binding.pmVdFirstExpandableTitle.tvExpandTitle.setCompoundDrawableEndFromDrawable(
                    ContextCompat.getDrawable(requireContext(), R.drawable.lr_privacy_manager_ic_arrow_down_white),
                    ConsentManager.uiConfig()?.accentFontColor
                )

                binding.pmVdSecondExpandableTitle.tvExpandTitle.setTextColor(paragraphFontColor)
                binding.pmVdSecondExpandableTitle.tvExpandTitle.setCompoundDrawableEndFromDrawable(
                    ContextCompat.getDrawable(requireContext(), R.drawable.lr_privacy_manager_ic_arrow_down_white),
                    ConsentManager.uiConfig()?.accentFontColor
                )

                binding.pmVdThirdExpandableTitle.tvExpandTitle.setTextColor(paragraphFontColor)
                binding.pmVdThirdExpandableTitle.tvExpandTitle.setCompoundDrawableEndFromDrawable(
                    ContextCompat.getDrawable(requireContext(), R.drawable.lr_privacy_manager_ic_arrow_down_white),
                    ConsentManager.uiConfig()?.accentFontColor
                )

                binding.tvVdDisclosureEmptyListMessage.setTextColor(paragraphFontColor)

                binding.pmVdViewPrivacyPolicyLink.setTextColor(ConsentManager.uiConfig()?.accentFontColor)

                binding.dividerView.setBackgroundColor(ConsentManager.uiConfig()?.accentFontColor)
            }

            // Missing localized strings fall back to empty text and empty content descriptions.
            ConsentManager.langLocalization()?.apply {
                binding.tvVdDisclosureExpandableTitle.tvExpandTitle.apply {
                    text = deviceStorageDisclosure ?: ""
                    contentDescription = accessibilityDeviceStorageDisclosure ?: ""
                }

                // alwaysOn is assigned without a fallback, so a null value leaves the label empty.
                binding.tvPurposeAlwaysOn.text = alwaysOn
                binding.tvPurposeAlwaysOn.contentDescription = alwaysOn
                binding.tvLegIntAlwaysOn.text = alwaysOn
                binding.tvLegIntAlwaysOn.contentDescription = alwaysOn

                binding.pmVdFirstExpandableTitle.tvExpandTitle.apply {
                    text = vendorDetailsRequiringConsentFor ?: ""
                    contentDescription = accessibilityPurposesConsent ?: ""
                }

                binding.pmVdSecondExpandableTitle.tvExpandTitle.apply {
                    text = vendorDetailsClaimingLegitimateInterestFor ?: ""
                    contentDescription = accessibilityPurposesLI ?: ""
                }

                binding.pmVdThirdExpandableTitle.tvExpandTitle.apply {
                    text = vendorDetailsSupportingFeature ?: ""
                    contentDescription = accessibilityVendorFeatures ?: ""
                }

                binding.pmVdVendorConsentTv.text = consent ?: ""
                binding.pmVdLegitimeInterestTv.text = legitimateInterest ?: ""

                binding.pmVdViewPrivacyPolicyLink.apply {
                    setLinkText(viewPrivacyPolicy)
                    contentDescription = accessibilityPrivacyPolicy ?: ""
                }

                binding.svVendorConsent.contentDescription = accessibilityBooleanConsent ?: ""
                binding.svVendorLegitimateInterest.contentDescription = accessibilityBooleanLI ?: ""

                binding.tvVdDisclosureEmptyListMessage.text = deviceStorageDisclosureNote ?: ""

                // The explanation is inserted into the star_at_start format string, with an empty
                // string when it is missing.
                binding.pmVdIabLayout.pmPurposeExplanationText.text = getString(R.string.star_at_start, iabExplanation ?: "")
            }

            // Applies the bold, semi-bold and regular custom fonts to the headers, names and body
            // texts when a global UI config exists.
            ConsentManager.configuration()?.apply {
                uiConfig?.globalUiConfig?.also { globalUiConfig ->
                    binding.pmVdTitleLayout.pmTitleTv.setCustomFont(globalUiConfig.androidCustomFont?.androidBoldFontName)
                    binding.pmVdTitleLayout.pmTitleDescTv.setCustomFont(globalUiConfig.androidCustomFont?.androidRegularFontName)
                    binding.pmVdNameTv.setCustomFont(globalUiConfig.androidCustomFont?.androidBoldFontName)
                    binding.pmVdViewPrivacyPolicyLink.setCustomFont(globalUiConfig.androidCustomFont?.androidSemiBoldFontName)
                    binding.pmVdVendorConsentTv.setCustomFont(globalUiConfig.androidCustomFont?.androidRegularFontName)
                    binding.pmVdLegitimeInterestTv.setCustomFont(globalUiConfig.androidCustomFont?.androidRegularFontName)
                    binding.tvVdDisclosureExpandableTitle.tvExpandTitle.setCustomFont(globalUiConfig.androidCustomFont?.androidBoldFontName)
                    binding.pmVdFirstExpandableTitle.tvExpandTitle.setCustomFont(globalUiConfig.androidCustomFont?.androidBoldFontName)
                    binding.pmVdSecondExpandableTitle.tvExpandTitle.setCustomFont(globalUiConfig.androidCustomFont?.androidBoldFontName)
                    binding.pmVdThirdExpandableTitle.tvExpandTitle.setCustomFont(globalUiConfig.androidCustomFont?.androidBoldFontName)
                    binding.pmVdIabLayout.pmPurposeExplanationText.setCustomFont(globalUiConfig.androidCustomFont?.androidRegularFontName)
                    binding.tvPurposeAlwaysOn.setCustomFont(globalUiConfig.androidCustomFont?.androidRegularFontName)
                    binding.tvLegIntAlwaysOn.setCustomFont(globalUiConfig.androidCustomFont?.androidRegularFontName)
                    binding.tvVdDisclosureDesc.setCustomFont(globalUiConfig.androidCustomFont?.androidRegularFontName)
                    binding.tvVdDisclosureEmptyListMessage.setCustomFont(globalUiConfig.androidCustomFont?.androidRegularFontName)
                }
            }

            ConsentManager.uiConfig()?.apply {
                // Tints the disclosure spinner with the accent colour, but only when that colour
                // is present and not blank.
                binding.pbVdDisclosureLoading.indeterminateDrawable?.let { drawable ->
                    if (!accentFontColor.isNullOrBlank()) {
                        DrawableCompat.setTint(DrawableCompat.wrap(drawable), Color.parseColor(accentFontColor))
                    }
                }
            }
        }
    }

    /**
     * Creates fresh adapters on every resume, hands each one the current list contents, and
     * attaches the click handlers for the back name and the four expandable headers.
     */
    private fun setupUi() {
        context?.let {
            firstAdapter = SwitchCategoryAdapter(
                this, ConsentManager.uiConfig()?.paragraphFontColor,
                regularFontName = ConsentManager.configuration()?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName
                    ?: "",
                boldFontName = ConsentManager.configuration()?.uiConfig?.globalUiConfig?.androidCustomFont?.androidBoldFontName ?: ""
            )

            secondAdapter = SwitchCategoryAdapter(
                this, ConsentManager.uiConfig()?.paragraphFontColor,
                regularFontName = ConsentManager.configuration()?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName
                    ?: "",
                boldFontName = ConsentManager.configuration()?.uiConfig?.globalUiConfig?.androidCustomFont?.androidBoldFontName ?: ""
            )

            thirdAdapter = SwitchCategoryAdapter(
                this, ConsentManager.uiConfig()?.paragraphFontColor,
                regularFontName = ConsentManager.configuration()?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName
                    ?: "",
                boldFontName = ConsentManager.configuration()?.uiConfig?.globalUiConfig?.androidCustomFont?.androidBoldFontName ?: ""
            )

            disclosureAdapter = DisclosureAdapter(
                ConsentManager.uiConfig()?.paragraphFontColor,
                ConsentManager.configuration()?.uiConfig?.globalUiConfig?.androidCustomFont?.androidBoldFontName ?: "",
                ConsentManager.configuration()?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName
                    ?: "",
                ConsentManager.uiConfig()?.secondaryBackgroundColor,
                ConsentManager.langLocalization(),
                ConsentManager.language()
            )

            // The list sizes change whenever sections are rebuilt, so fixed size is turned off.
            // Nested scrolling is disabled on every list.
            binding.rvVdDisclosures.setHasFixedSize(false)
            binding.rvVdDisclosures.isNestedScrollingEnabled = false
            binding.rvVdDisclosures.adapter = disclosureAdapter

            binding.rvVdFirstList.adapter = firstAdapter
            binding.rvVdFirstList.setHasFixedSize(false)
            binding.rvVdFirstList.isNestedScrollingEnabled = false
            firstAdapter?.updateItems(firstList)

            binding.rvVdSecondList.adapter = secondAdapter
            binding.rvVdSecondList.setHasFixedSize(false)
            binding.rvVdSecondList.isNestedScrollingEnabled = false
            secondAdapter?.updateItems(secondList)

            binding.rvVdThirdList.adapter = thirdAdapter
            binding.rvVdThirdList.setHasFixedSize(false)
            binding.rvVdThirdList.isNestedScrollingEnabled = false
            thirdAdapter?.updateItems(thirdList)
        }

        binding.pmVdNameTv.setOnClickListener { activity?.onBackPressed() }

        // Disclosure header click. Once the disclosures have loaded, it toggles either the list
        // or, when there are none, the empty-list message. Before they load, it only shows the
        // spinner, and the load callback opens the section when it finds the spinner visible.
        binding.tvVdDisclosureExpandableTitle.root.setOnClickListener {
            if (disclosureLoaded) {
                binding.pbVdDisclosureLoading.visibility = View.GONE
                if (disclosuresList.isNullOrEmpty()) {
                    binding.tvVdDisclosureEmptyListMessage.visibility =
                        if (binding.tvVdDisclosureEmptyListMessage.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                    binding.rvVdDisclosures.visibility = View.GONE
                } else {
                    binding.rvVdDisclosures.visibility =
                        if (binding.rvVdDisclosures.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                    binding.tvVdDisclosureEmptyListMessage.visibility = View.GONE
                }

                // The arrow points down only when both the list and the empty message are hidden.
                // This works whichever of the two the toggle above affected.
                if (binding.tvVdDisclosureEmptyListMessage.visibility == View.GONE && binding.rvVdDisclosures.visibility == View.GONE) {
                    binding.tvVdDisclosureExpandableTitle.tvExpandTitle.setCompoundDrawableEndFromDrawable(
                        ContextCompat.getDrawable(requireContext(), R.drawable.lr_privacy_manager_ic_arrow_down_white),
                        ConsentManager.uiConfig()?.accentFontColor
                    )
                } else {
                    binding.tvVdDisclosureExpandableTitle.tvExpandTitle.setCompoundDrawableEndFromDrawable(
                        ContextCompat.getDrawable(requireContext(), R.drawable.lr_privacy_manager_ic_arrow_up),
                        ConsentManager.uiConfig()?.accentFontColor
                    )
                }

            } else {
                // A visible spinner records that the user asked to open the section before the
                // data arrived.
                binding.pbVdDisclosureLoading.visibility = View.VISIBLE
            }
        }

        // The three switch sections toggle their list directly and swap the arrow to match the new
        // state.
        binding.pmVdFirstExpandableTitle.root.setOnClickListener {
            if (binding.rvVdFirstList.visibility == View.VISIBLE) {
                binding.rvVdFirstList.visibility = View.GONE
                binding.pmVdFirstExpandableTitle.tvExpandTitle.setCompoundDrawableEndFromDrawable(
                    ContextCompat.getDrawable(requireContext(), R.drawable.lr_privacy_manager_ic_arrow_down_white),
                    ConsentManager.uiConfig()?.accentFontColor
                )
            } else {
                binding.rvVdFirstList.visibility = View.VISIBLE
                binding.pmVdFirstExpandableTitle.tvExpandTitle.setCompoundDrawableEndFromDrawable(
                    ContextCompat.getDrawable(requireContext(), R.drawable.lr_privacy_manager_ic_arrow_up),
                    ConsentManager.uiConfig()?.accentFontColor
                )
            }
        }

        binding.pmVdSecondExpandableTitle.root.setOnClickListener {
            if (binding.rvVdSecondList.visibility == View.VISIBLE) {
                binding.rvVdSecondList.visibility = View.GONE
                binding.pmVdSecondExpandableTitle.tvExpandTitle.setCompoundDrawableEndFromDrawable(
                    ContextCompat.getDrawable(requireContext(), R.drawable.lr_privacy_manager_ic_arrow_down_white),
                    ConsentManager.uiConfig()?.accentFontColor
                )
            } else {
                binding.rvVdSecondList.visibility = View.VISIBLE
                binding.pmVdSecondExpandableTitle.tvExpandTitle.setCompoundDrawableEndFromDrawable(
                    ContextCompat.getDrawable(requireContext(), R.drawable.lr_privacy_manager_ic_arrow_up),
                    ConsentManager.uiConfig()?.accentFontColor
                )
            }
        }

        binding.pmVdThirdExpandableTitle.root.setOnClickListener {
            if (binding.rvVdThirdList.visibility == View.VISIBLE) {
                binding.rvVdThirdList.visibility = View.GONE
                binding.pmVdThirdExpandableTitle.tvExpandTitle.setCompoundDrawableEndFromDrawable(
                    ContextCompat.getDrawable(requireContext(), R.drawable.lr_privacy_manager_ic_arrow_down_white),
                    ConsentManager.uiConfig()?.accentFontColor
                )
            } else {
                binding.rvVdThirdList.visibility = View.VISIBLE
                binding.pmVdThirdExpandableTitle.tvExpandTitle.setCompoundDrawableEndFromDrawable(
                    ContextCompat.getDrawable(requireContext(), R.drawable.lr_privacy_manager_ic_arrow_up),
                    ConsentManager.uiConfig()?.accentFontColor
                )
            }
        }
    }

    /**
     * Both switches route into the same handlers that the listener interfaces use, so a tap
     * behaves like a callback from elsewhere.
     */
    private fun addListeners() {
        binding.svVendorConsent.setOnCheckedChangeListener { _, isChecked -> onConsentStateChanged(isChecked) }
        binding.svVendorLegitimateInterest.setOnCheckedChangeListener { _, isChecked -> onLegIntStateChanged(isChecked) }
    }

    /**
     * Stores the id and position, then fills the page either for the publisher (id -5) or for the
     * vendor with that id. When the fragment has no context yet, it retries every 100 ms with no
     * limit.
     */
    fun setData(id: Int, position: Int?) {
        if (context != null) {
            itemId = id
            itemPosition = position ?: -1

            if (id == -5) {
                // Publishers have no device storage disclosures, so the whole disclosure section
                // is hidden.
                setDisclosureVisibility(View.GONE)

                ConsentManager.langLocalization()?.apply {
                    binding.pmVdTitleLayout.pmTitleTv.text = publisherDetailsTitle ?: ""
                    // Joins the description and the legitimate-interest note with an HTML break.
                    // LinkMovementMethod makes the links in the result clickable.
                    binding.pmVdTitleLayout.pmTitleDescTv.text = HtmlFormatter.fromHtml(
                        (publisherDetailsDescription ?: "") +
                            getString(R.string.html_break_point) + (legitimateInterestNote ?: "")
                    )
                    binding.pmVdTitleLayout.pmTitleDescTv.movementMethod = LinkMovementMethod.getInstance()
                }

                ConsentManager.configuration()?.consentDataConfig?.publisher?.apply {
                    // Passes isCustom as true, so the publisher name is shown without the
                    // asterisk.
                    setNameAndPolicy(name ?: "", true, policyUrl)
                }

                // The switches are set before the lists are built. As a result,
                // setFirstAdapterData and setSecondAdapterData decide the final visibility of the
                // two switch labels, based on whether each list is empty.
                setSwitchesForPublisher()
                prepareListsForPublisher()
            } else {
                // The result is null when no vendor has this id. In that case the title is still
                // filled, the disclosure section is hidden, and the name, lists and switches keep
                // their earlier content.
                val vendor = ConsentManager.vendorList()?.vendorsList?.firstOrNull { it.id == id }

                ConsentManager.langLocalization()?.also { localization ->
                    // Hide the disclosure section if cookie usage is unknown
                    if (vendor?.usesCookies != null && vendor.usesNonCookieAccess != null) {
                        // Description and data are set only when both cookie flags are known, so
                        // setDisclosureDescription never has to handle nulls here.
                        setDisclosureDescription(vendor, localization)
                        setDisclosureData(vendor)
                    } else {
                        setDisclosureVisibility(View.GONE)
                    }
                    binding.pmVdTitleLayout.pmTitleTv.text = localization.vendorsDetailsTitle ?: ""
                    binding.pmVdTitleLayout.pmTitleDescTv.text = HtmlFormatter.fromHtml(
                        (localization.vendorsDetailsDescription ?: "") +
                            getString(R.string.html_break_point) + (localization.legitimateInterestNote ?: "")
                    )
                    binding.pmVdTitleLayout.pmTitleDescTv.movementMethod = LinkMovementMethod.getInstance()
                }

                if (vendor != null) {
                    setNameAndPolicy(vendor.name, vendor.isCustom, vendor.policyUrl)
                    // The lists are built before the switches. setPurposeSwitch and
                    // setLegIntSwitch therefore have the last word on the visibility of the
                    // consent and legitimate-interest labels.
                    prepareFirstList(id)
                    prepareSecondList(id)
                    prepareThirdList(id)
                    itemType = 101
                    isTurned = ConsentManager.vendorConsents().contains(id)
                    setSwitchesForVendor(vendor)
                }
            }
        } else {
            // Handler() binds to the calling thread's looper, so the retry runs on the same thread
            // as the original call.
            Handler().postDelayed({ setData(id, position) }, 100)
        }
    }

    /**
     * Builds the disclosure text: a lead sentence chosen by the two cookie flags, followed by
     * optional max-age and refresh lines. For example, with usesCookies true, usesNonCookieAccess
     * false, cookieMaxAgeSeconds 86400 and cookieRefresh true, the text is
     * usesNonCookieAccessFalse followed by the max-age line and the refresh line. When both flags
     * are false, the text is empty and the view is hidden.
     */
    private fun setDisclosureDescription(vendor: Vendor?, lang: LangLocalization) {
        val disclosureText = StringBuilder()
        // Durations are formatted in the SDK's configured language, not the device locale.
        val locale = Locale.forLanguageTag(ConsentManager.language())
        val usesCookies = vendor?.usesCookies
        val usesNonCookieAccess = vendor?.usesNonCookieAccess

        // Only a positive max age adds a line; zero or a negative value adds nothing.
        vendor?.cookieMaxAgeSeconds?.let {
            if (it > 0) {
                disclosureText.append(
                    "\n${lang.cookieMaxAgeSeconds} " +
                        "${DurationFormatter(locale).format(it)}."
                )
            }
        }

        vendor?.cookieRefresh?.let {
            if (it) {
                disclosureText.append("\n${lang.cookieRefresh}")
            }
        }

        // Each lead sentence is chosen by its flag combination. Any combination not listed,
        // including both false, yields an empty string.
        val text = when {
            usesCookies == false && usesNonCookieAccess == true -> "${lang.usesNonCookieAccessTrue} $disclosureText"
            usesCookies == true && usesNonCookieAccess == true -> "${lang.usesCookieAccessTrue} $disclosureText"
            usesCookies == true && usesNonCookieAccess == false -> "${lang.usesNonCookieAccessFalse} $disclosureText"
            else -> ""
        }

        binding.tvVdDisclosureDesc.text = text
        binding.tvVdDisclosureDesc.visibility = when {
            usesCookies == false && usesNonCookieAccess == false -> View.GONE
            else -> View.VISIBLE
        }
    }

    private fun setDisclosureData(vendor: Vendor?) {
        // The header is hidden when the vendor has no disclosure URL. The load below still runs in
        // that case.
        binding.tvVdDisclosureExpandableTitle.root.visibility = when {
            vendor?.deviceStorageDisclosureUrl.isNullOrBlank() -> View.GONE
            else -> View.VISIBLE
        }

        // Hidden until the disclosures have been loaded
        binding.rvVdDisclosures.visibility = View.GONE
        binding.tvVdDisclosureEmptyListMessage.visibility = View.GONE
        // Resetting this means a click before the new result arrives shows the spinner instead of
        // stale data.
        disclosureLoaded = false

        // Retrieve disclosure data and display it
        vendor?.getDisclosures(object : LRVendorDisclosuresCallback {
            override fun invoke(disclosures: List<Disclosure>) {
                // The loaded flag and the list are stored before the view check, so they stay
                // current even when the views are already gone.
                disclosureLoaded = true
                disclosuresList = disclosures
                // The view may be gone by the time the disclosures arrive; the next resume loads
                // them again.
                val binding = _binding ?: return

                if (disclosures.isNotEmpty()) {
                    // Opens the section only if the user tapped the header while loading.
                    // Otherwise the data is stored and the section stays closed.
                    if (binding.pbVdDisclosureLoading.visibility == View.VISIBLE) {
                        binding.pbVdDisclosureLoading.visibility = View.GONE
                        binding.rvVdDisclosures.visibility =
                            if (binding.rvVdDisclosures.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                        binding.tvVdDisclosureEmptyListMessage.visibility = View.GONE
                    }
                    // The adapter receives the disclosures whether or not the section is open.
                    disclosureAdapter?.setDisclosures(disclosures)
                } else {
                    if (binding.pbVdDisclosureLoading.visibility == View.VISIBLE) {
                        binding.pbVdDisclosureLoading.visibility = View.GONE
                        binding.tvVdDisclosureEmptyListMessage.visibility =
                            if (binding.tvVdDisclosureEmptyListMessage.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                        binding.rvVdDisclosures.visibility = View.GONE
                    }
                }
            }
        })
    }

    /**
     * Builds the consent rows from the purposes in the vendor list that this vendor declares, kept
     * in the vendor list's order. A purpose is locked when this vendor's entry in
     * lockedPurposesPerVendor names it, and locked rows are not editable. For example, vendor
     * purposes [1,2,4] with a locked entry of [2] give rows 1, 2 and 4, where row 2 is locked.
     * Each row is on when its id is in purposeConsents.
     */
    private fun prepareFirstList(vendorId: Int) {
        val vendor = ConsentManager.vendorList()?.vendorsList?.firstOrNull { it.id == vendorId }
        firstList = ConsentManager.vendorList()?.purposesList?.filter { purpose ->
            vendor?.purposes?.contains(purpose.id) == true
        }?.filtered("")?.map {
            val locked = ConsentManager.configuration()?.consentDataConfig?.lockedPurposesPerVendor
                ?.firstOrNull { lockedVendor -> lockedVendor.vendorId == vendorId }
                ?.purposes?.contains(it.id) ?: false
            SwitchCategory(
                id = it.id,
                name = it.getTranslated(ConsentManager.language()).name ?: "",
                iconRes = Purpose.Icons.getIconById(it.id),
                isTurned = ConsentManager.purposeConsents().contains(it.id),
                editable = !locked,
                locked = locked,
                categoryId = 96
            )
        }?.toMutableList() ?: mutableListOf()

        // firstList is a new object at this point, so the adapter has to receive it again.
        setFirstAdapterData()
    }

    /**
     * When the list is empty, both the section header and the overall consent label are hidden.
     */
    private fun setFirstAdapterData() {
        binding.pmVdFirstExpandableTitle.root.visibility = if (firstList.isEmpty()) View.GONE else View.VISIBLE
        binding.pmVdVendorConsentTv.visibility = if (firstList.isEmpty()) View.GONE else View.VISIBLE
        firstAdapter?.updateItems(firstList)
    }

    /**
     * Special purposes come first. They are fixed rows that are never editable and never on.
     * Leg-int purposes follow, with their on state taken from legIntPurposeConsents and their lock
     * state from lockedPurposesPerVendor.
     */
    private fun prepareSecondList(vendorId: Int) {
        val vendor = ConsentManager.vendorList()?.vendorsList?.firstOrNull { it.id == vendorId }

        secondList.clear()
        secondList.addAll(ConsentManager.vendorList()?.specialPurposesList?.filter { purpose ->
            vendor?.specialPurposes?.contains(purpose.id) == true
        }?.map {
            SwitchCategory(
                id = it.id,
                name = it.getTranslated(ConsentManager.language()).name ?: "",
                iconRes = SpecialPurpose.Icons.getIconById(it.id),
                isTurned = false,
                editable = false,
                categoryId = 97
            )
        } ?: mutableListOf())

        secondList.addAll(ConsentManager.vendorList()?.purposesList?.filter { purpose ->
            vendor?.legIntPurposes?.contains(purpose.id) == true
        }?.map {
            val locked = ConsentManager.configuration()?.consentDataConfig?.lockedPurposesPerVendor
                ?.firstOrNull { lockedVendor -> lockedVendor.vendorId == vendorId }
                ?.purposes?.contains(it.id) ?: false
            SwitchCategory(
                id = it.id,
                name = it.getTranslated(ConsentManager.language()).name ?: "",
                iconRes = Purpose.Icons.getIconById(it.id),
                isTurned = ConsentManager.legIntPurposeConsents().contains(it.id),
                editable = !locked,
                locked = locked,
                categoryId = 98
            )
        } ?: mutableListOf())

        setSecondAdapterData()
    }

    /**
     * When the list is empty, both the legitimate-interest label and the section header are
     * hidden.
     */
    private fun setSecondAdapterData() {
        binding.pmVdLegitimeInterestTv.visibility = if (secondList.isEmpty()) View.GONE else View.VISIBLE
        binding.pmVdSecondExpandableTitle.root.visibility = if (secondList.isEmpty()) View.GONE else View.VISIBLE
        secondAdapter?.updateItems(secondList)
    }

    /**
     * Plain features are fixed rows that are never on. Special features come after them, are
     * editable, and are on when their id is in specialFeatureOptIns.
     */
    private fun prepareThirdList(vendorId: Int) {
        val vendor = ConsentManager.vendorList()?.vendorsList?.firstOrNull { it.id == vendorId }

        thirdList.clear()
        thirdList.addAll(ConsentManager.vendorList()?.featuresList?.filter { feature ->
            vendor?.features?.contains(feature.id) == true
        }?.map {
            SwitchCategory(
                id = it.id,
                name = it.getTranslated(ConsentManager.language()).name ?: "",
                iconRes = Feature.Icons.getIconById(it.id),
                isTurned = false,
                editable = false,
                categoryId = 99
            )
        } ?: mutableListOf())

        thirdList.addAll(ConsentManager.vendorList()?.specialFeaturesList?.filter { feature ->
            vendor?.specialFeatures?.contains(feature.id) == true
        }?.map {
            SwitchCategory(
                id = it.id,
                name = it.getTranslated(ConsentManager.language()).name ?: "",
                iconRes = SpecialFeature.Icons.getIconById(it.id),
                isTurned = ConsentManager.specialFeatureOptIns().contains(it.id),
                editable = true,
                categoryId = 100
            )
        } ?: mutableListOf())

        setThirdAdapterData()
    }

    private fun setThirdAdapterData() {
        binding.pmVdThirdExpandableTitle.root.visibility = if (thirdList.isEmpty()) View.GONE else View.VISIBLE
        thirdAdapter?.updateItems(thirdList)
    }

    /**
     * Applies a single visibility value to all four disclosure views at once.
     */
    private fun setDisclosureVisibility(visibility: Int) {
        binding.rvVdDisclosures.visibility = visibility
        binding.tvVdDisclosureExpandableTitle.root.visibility = visibility
        binding.tvVdDisclosureDesc.visibility = visibility
        binding.tvVdDisclosureEmptyListMessage.visibility = visibility
    }

    /**
     * Publisher version of the three lists, built from publisherConfiguration. Rows are marked
     * editable even when they are locked, with the lock taken from the publisher's lockedPurposes.
     * The third list holds plain features only, with no special features. Nothing happens when
     * there is no context.
     */
    private fun prepareListsForPublisher() {
        context?.let {
            firstList = ConsentManager.vendorList()?.purposesList?.filter { purpose ->
                ConsentManager.publisherConfiguration()?.purposes?.contains(purpose.id) == true
            }?.filtered("")?.map {
                SwitchCategory(
                    id = it.id,
                    name = it.getTranslated(ConsentManager.language()).name ?: "",
                    iconRes = Purpose.Icons.getIconById(it.id),
                    isTurned = ConsentManager.purposeConsents().contains(it.id),
                    editable = true,
                    locked = ConsentManager.configuration()?.consentDataConfig?.publisher?.lockedPurposes?.contains(it.id) ?: false,
                    categoryId = 96
                )
            }?.toMutableList() ?: mutableListOf()

            setFirstAdapterData()

            secondList = ConsentManager.vendorList()?.purposesList?.filter { purpose ->
                ConsentManager.publisherConfiguration()?.legIntPurposes?.contains(purpose.id) == true
            }?.map {
                SwitchCategory(
                    id = it.id,
                    name = it.getTranslated(ConsentManager.language()).name ?: "",
                    iconRes = Purpose.Icons.getIconById(it.id),
                    isTurned = ConsentManager.legIntPurposeConsents().contains(it.id),
                    editable = true,
                    locked = ConsentManager.configuration()?.consentDataConfig?.publisher?.lockedPurposes?.contains(it.id) ?: false,
                    categoryId = 98
                )
            }?.toMutableList() ?: mutableListOf()

            setSecondAdapterData()

            thirdList = ConsentManager.vendorList()?.featuresList?.filter { feature ->
                ConsentManager.publisherConfiguration()?.features?.contains(feature.id) == true
            }?.map {
                SwitchCategory(
                    id = it.id,
                    name = it.getTranslated(ConsentManager.language()).name ?: "",
                    iconRes = Feature.Icons.getIconById(it.id),
                    isTurned = false,
                    editable = false,
                    categoryId = 99
                )
            }?.toMutableList() ?: mutableListOf()

            setThirdAdapterData()
        }
    }

    /**
     * Feeds the publisher's stored flags, whether it declares any purposes, and whether all of
     * them are locked into the shared switch setters.
     */
    private fun setSwitchesForPublisher() {
        setPurposeSwitch(
            ConsentManager.publisherConsent(), ConsentManager.hasPublisherPurposes(),
            ConsentManager.areAllPublisherPurposesLocked()
        )
        setLegIntSwitch(
            ConsentManager.publisherLegIntConsent(), ConsentManager.hasPublisherLegIntPurposes(),
            ConsentManager.areAllPublisherLegIntsLocked()
        )
    }

    /**
     * When every purpose is locked, the switch is replaced by the "always on" label no matter what
     * claimedByVendor says. Otherwise the switch shows the stored consent and is visible only when
     * claimedByVendor is true. In both cases the header label follows claimedByVendor.
     */
    private fun setPurposeSwitch(hasConsent: Boolean, claimedByVendor: Boolean, hasAllPurposesLocked: Boolean) {
        binding.pmVdVendorConsentTv.visibility = if (claimedByVendor) View.VISIBLE else View.GONE
        if (hasAllPurposesLocked) {
            binding.svVendorConsent.visibility = View.GONE
            binding.tvPurposeAlwaysOn.visibility = View.VISIBLE
        } else {
            binding.svVendorConsent.isChecked = hasConsent
            binding.svVendorConsent.visibility = if (claimedByVendor) View.VISIBLE else View.GONE
            binding.tvPurposeAlwaysOn.visibility = View.GONE
        }
    }

    /**
     * Applies the same rules to the legitimate-interest switch and its "always on" label.
     */
    private fun setLegIntSwitch(hasConsent: Boolean, claimedByVendor: Boolean, hasAllPurposesLocked: Boolean) {
        binding.pmVdLegitimeInterestTv.visibility = if (claimedByVendor) View.VISIBLE else View.GONE
        if (hasAllPurposesLocked) {
            binding.svVendorLegitimateInterest.visibility = View.GONE
            binding.tvLegIntAlwaysOn.visibility = View.VISIBLE
        } else {
            binding.svVendorLegitimateInterest.visibility = if (claimedByVendor) View.VISIBLE else View.GONE
            binding.svVendorLegitimateInterest.isChecked = hasConsent
            binding.tvLegIntAlwaysOn.visibility = View.GONE
        }
    }

    /**
     * The legitimate-interest switch counts as claimed when the vendor has either leg-int purposes
     * or special purposes.
     */
    private fun setSwitchesForVendor(vendor: Vendor) {
        setPurposeSwitch(
            ConsentManager.vendorConsents().contains(itemId),
            ConsentManager.vendorHasPurposes(vendor),
            ConsentManager.areAllVendorPurposesLocked(vendor.id)
        )
        setLegIntSwitch(
            ConsentManager.vendorLegIntConsents().contains(itemId),
            ConsentManager.vendorHasLegIntPurposes(vendor) || ConsentManager.vendorHasSpecialPurposes(vendor),
            ConsentManager.areAllVendorLegIntsLocked(vendor.id)
        )
    }

    /**
     * Names from non-custom entries are shown through the asterisk format string, while custom
     * names are shown as they are. Tapping the policy link opens WebViewScreen with the URL as the
     * "privacy_url" extra, and a null URL is passed through unchanged.
     */
    private fun setNameAndPolicy(name: String?, isCustom: Boolean, policyUrl: String?) {
        binding.pmVdNameTv.text = if (!isCustom) getString(R.string.asterisk, name) else name
        binding.pmVdNameTv.contentDescription = ConsentManager.langLocalization()?.accessibilityBack ?: ""
        binding.pmVdViewPrivacyPolicyLink.setOnClickListener {
            val intent = Intent(activity, WebViewScreen::class.java)
            intent.putExtra("privacy_url", policyUrl)
            startActivity(intent)
        }
    }

    /**
     * Runs only when consent is switched on. It copies the publisher's or the vendor's purposes
     * into purposeConsents, and for a vendor also its special features into specialFeatureOptIns.
     * Ids not found in the vendor list's purpose or special-feature lists are skipped.
     */
    private fun updatePurposesOnVendorAccepted(vendorId: Int, isSwitched: Boolean){
        if (isSwitched) {
            if (vendorId == -5) {
                ConsentManager.publisherConfiguration()?.purposes?.forEach { purpose ->
                    ConsentManager.vendorList()?.purposesList?.find { it.id == purpose }?.apply {
                        ConsentManager.purposeConsents().add(id)
                    }
                }
            } else {
                val vendor = ConsentManager.vendorList()?.vendorsList?.firstOrNull { it.id == vendorId }
                vendor?.purposes?.forEach { purpose ->
                    ConsentManager.vendorList()?.purposesList?.find { it.id == purpose }?.apply {
                        ConsentManager.purposeConsents().add(id)
                    }
                }
                vendor?.specialFeatures?.forEach { feature ->
                    ConsentManager.vendorList()?.specialFeaturesList?.find { it.id == feature }?.apply {
                        ConsentManager.specialFeatureOptIns().add(id)
                    }
                }
            }
        }
    }

    /**
     * Copies the publisher's or the vendor's leg-int purposes into legIntPurposeConsents. Ids
     * missing from the vendor list's purposes are skipped. Nothing is removed here.
     */
    private fun updateLegIntsOnVendorLegIntAccepted(vendorId: Int) {
        if (vendorId == -5) {
            ConsentManager.publisherConfiguration()?.legIntPurposes?.forEach { purpose ->
                ConsentManager.vendorList()?.purposesList?.find { it.id == purpose }?.apply {
                    ConsentManager.legIntPurposeConsents().add(id)
                }
            }
        } else {
            val vendor = ConsentManager.vendorList()?.vendorsList?.firstOrNull { it.id == vendorId }
            vendor?.legIntPurposes?.forEach { vendorLegInt ->
                ConsentManager.vendorList()?.purposesList?.find { it.id == vendorLegInt }?.apply {
                    ConsentManager.legIntPurposeConsents().add(id)
                }
            }
        }
    }
}
