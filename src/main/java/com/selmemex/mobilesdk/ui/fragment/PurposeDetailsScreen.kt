/*
 * Shows the details of one consent item, picked by a numeric list code: a purpose, special
 * purpose, feature or special feature. The screen has consent and legitimate-interest switches and
 * two collapsible lists of the vendors that claim the item. On each resume it reads its arguments,
 * looks the item up in ConsentManager's vendor list and builds one flat list of rows. That list
 * holds a header, the switches, show/hide rows, publisher and third-party vendor rows, and an IAB
 * row, and a PurposeDetailsAdapter renders it. firstListIndex and secondListIndex record where
 * each vendor sublist sits in the flat list, so onShowHideList can tell the adapter which range to
 * expand or collapse. Switch callbacks from the adapter write the choices back into ConsentManager
 * and ConsentChoices and mark the matching rows as turned on.
 */
package com.selmemex.mobilesdk.ui.fragment

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.model.Vendor
import com.selmemex.mobilesdk.model.VendorAdapterItem
import f5.ConsentManager
import i6.ConsentChoices
import i6.VendorSortKeySelector
import o5.FragmentPurposeDetailsBinding
import p5.applyBackgroundColor
import x5.PurposeDetailsAdapter
import y5.PurposeDetailsListener
import y5.VendorDetailsListener

/**
 * The fragment passes itself to its own adapter as both listeners, so switch toggles, show/hide
 * clicks and back clicks in the rows come back to the override methods below.
 */
internal class PurposeDetailsScreen : Fragment(), PurposeDetailsListener, VendorDetailsListener {

    /**
     * Set only between onCreateView and onDestroyView; getBinding's !! throws outside that window.
     */
    private var _binding: FragmentPurposeDetailsBinding? = null

    private var purposeDetailsAdapter: PurposeDetailsAdapter? = null

    /**
     * Computed in findVendors from itemListOf and handed to the adapter; they are not reset by
     * clearAllStartingVariables, only overwritten on the next build.
     */
    private var isPurposeLocked = false
    private var isLegIntLocked = false

    // Controllers for visibility
    private var consentSwitchVisibility = false
    private var legIntSwitchVisibility = false
    /**
     * Starting switch positions passed to the adapter; reset to false on every build, then
     * recomputed from ConsentManager by setInitialSwitchStates, and kept in step by the
     * state-change callbacks.
     */
    private var consentInitialState = false
    private var legIntInitialState = false

    // middle and bottom lists
    private var newVendorList: MutableList<VendorAdapterItem> = mutableListOf()
    /**
     * firstList holds the consent section's publisher, third-party header and vendor rows, and
     * secondList holds the same for legitimate interest; both sets of item objects are also
     * appended to newVendorList, so changing an item in a sublist changes the row the adapter
     * holds.
     */
    private var firstList: MutableList<VendorAdapterItem> = mutableListOf()
    private var secondList: MutableList<VendorAdapterItem> = mutableListOf()

    /**
     * firstListIndex counts the rows in newVendorList that come before firstList starts;
     * secondListIndex counts every row up to the end of secondList, so its start is
     * secondListIndex minus secondList.size.
     */
    private var firstListIndex: Int = 0
    private var secondListIndex: Int = 0
    /**
     * Toggled by onShowHideList and set back to true before each build, so the two toggles in
     * onResume always leave both lists collapsed.
     */
    private var firstListVisible: Boolean = true
    private var secondListVisible: Boolean = true

    // item passed to page
    private var itemId: Int = -1
    /**
     * Normalised code set by findData (98 is stored as 96); it stays -1 until an item is found,
     * and the state callbacks do nothing while it is -1.
     */
    private var itemType: Int = -1
    private var itemPosition: Int = -1
    /**
     * Raw list code from the arguments, kept as given (98 stays 98); it picks texts, locks and
     * switch states.
     */
    private var itemListOf = -1
    private var title = ""
    private var itemName = ""
    private var itemDescription = ""
    private var itemDescLegal = ""
    private var navController: NavController? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentPurposeDetailsBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The navigation controller and binding belong to the view, so both are dropped with it.
        navController = null
        _binding = null
    }

    // Setup navigation controller
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Looked up through the activity's navigation host id rather than this fragment's own
        // view.
        navController = Navigation.findNavController(
            requireActivity(),
            R.id.lrNavigationHostFragment
        )
    }

    // Settings visibility, data and setting back states
    override fun onResume() {
        super.onResume()
        // Visibility must be true before the rebuild so the collapse toggles below end at false.
        applyVariables()
        // Bundle.getInt returns 0 for a missing key, so !! fails only when there are no arguments
        // at all; a missing listOf becomes 0, which findData ignores.
        val purposeId = arguments?.getInt("purposeId")!!
        val listOf = arguments?.getInt("listOf")
        val position = arguments?.getInt("position")
        setData(purposeId, listOf, position)
        // Each toggle flips a flag from true to false, so every resume shows both vendor lists
        // collapsed; if setData was deferred, the adapter is still null and only the flags change.
        onShowHideList(1)
        onShowHideList(2)
    }

    // settings up constants for layout
    private fun applyVariables() {
        firstListVisible = true
        secondListVisible = true
        // Passes the configured background colour through, or null when no UI config is loaded.
        getBinding().pmPurposeDetailsParentLayout.applyBackgroundColor(ConsentManager.uiConfig()?.backgroundColor)
    }

    /**
     * Runs at the start of every build so repeated resumes do not append the rows twice; lock and
     * visibility flags are handled elsewhere.
     */
    private fun clearAllStartingVariables() {
        newVendorList.clear()
        firstList.clear()
        secondList.clear()

        firstListIndex = 0
        secondListIndex = 0

        consentSwitchVisibility = false
        consentInitialState = false
        legIntSwitchVisibility = false
        legIntInitialState = false
    }

    private fun getBinding(): FragmentPurposeDetailsBinding {
        // Throws a NullPointerException if called after onDestroyView.
        return _binding!!
    }

    fun setData(
        id: Int,
        listOf: Int?,
        position: Int?
    ) {
        // Before the fragment has a context, the same call is retried every 100 ms on the calling
        // thread's looper, with no retry limit.
        if (context != null) {
            itemPosition = position ?: -1
            itemListOf = listOf ?: -1
            itemId = id
            // Gives early switch states from the raw id and code; findVendors later clears and
            // recomputes them.
            setInitialSwitchStates()
            findData(id, listOf)
        } else {
            Handler().postDelayed({ setData(id, listOf, position) }, 100L)
        }
    }

    // finding purposes
    private fun findData(id: Int, listOf: Int?) {
        // Codes 96 and 98 are purposes, 97 special purposes, 99 features and 100 special features;
        // any other code, including 0 or null, returns before any rows are built, leaving the
        // adapter and itemType as they were.
        when (listOf) {
            // purposes
            96, 98 -> {
                // Code 98 reads the same purposes list and is stored as itemType 96, so the
                // consent callbacks treat it as a purpose; an id not found in the list returns
                // without building.
                ConsentManager.vendorList()?.purposesList?.find { it.id == id }?.let {
                    itemId = it.id
                    itemType = 96
                    title = ConsentManager.localization()?.purposesDetailsTitle.orEmpty()
                    itemName = it.getTranslated(ConsentManager.language()).formattedName
                    itemDescription = it.getTranslated(ConsentManager.language()).description.orEmpty()
                    itemDescLegal = it.getTranslated(ConsentManager.language()).descriptionLegal.orEmpty()
                } ?: return
            }

            // special purposes
            97 -> {
                ConsentManager.vendorList()?.specialPurposesList?.find { it.id == id }?.let {
                    itemId = it.id
                    itemType = 97
                    title = ConsentManager.localization()?.specialPurposeDetailsTitle.orEmpty()
                    itemName = it.getTranslated(ConsentManager.language()).formattedName
                    itemDescription = it.getTranslated(ConsentManager.language()).description.orEmpty()
                    itemDescLegal = it.getTranslated(ConsentManager.language()).descriptionLegal.orEmpty()
                } ?: return
            }
            // features
            99 -> {
                ConsentManager.vendorList()?.featuresList?.find { it.id == id }?.let {
                    itemType = 99
                    itemId = it.id
                    title = ConsentManager.localization()?.featureDetailsTitle.orEmpty()
                    itemName = it.getTranslated(ConsentManager.language()).formattedName
                    itemDescription = it.getTranslated(ConsentManager.language()).description.orEmpty()
                    itemDescLegal = it.getTranslated(ConsentManager.language()).descriptionLegal.orEmpty()
                } ?: return
            }

            // special features
            100 -> {
                ConsentManager.vendorList()?.specialFeaturesList?.find { it.id == id }?.let {
                    itemType = 100
                    itemId = it.id
                    title = ConsentManager.localization()?.specialFeaturesDetailsTitle.orEmpty()
                    itemName = it.getTranslated(ConsentManager.language()).formattedName
                    itemDescription = it.getTranslated(ConsentManager.language()).description.orEmpty()
                    itemDescLegal = it.getTranslated(ConsentManager.language()).descriptionLegal.orEmpty()
                } ?: return
            }
            else -> return
        }
        // listOf cannot be null here, because null falls into the else branch that returns.
        findVendors(id, listOf!!)
    }

    private fun findVendors(id: Int, listOf: Int) {
        // Clears the previous build's rows, indices and switch state first, because everything
        // below appends to them.
        clearAllStartingVariables()

        // Finds vendors using purpose ids
        var vendorsClaimingConsent: MutableList<Vendor> = mutableListOf()
        var vendorsClaimingLegInt: MutableList<Vendor> = mutableListOf()

        var showPublisherForFirstList = false
        var showPublisherForSecondList = false
        // With no publisher configuration the publisher counts as inactive, so no publisher rows
        // appear.
        val isPublisherActive = ConsentManager.publisherConfiguration()?.enabled ?: false

        when (listOf) {
            // purposes
            96, 98 -> {
                // A vendor that lists the purpose both for consent and for legitimate interest
                // appears in both lists.
                ConsentManager.vendorList()?.vendorsList?.let { vendorList ->
                    vendorsClaimingConsent = vendorList.filter { it.purposes?.contains(id) == true }.toMutableList()
                    vendorsClaimingLegInt = vendorList.filter { it.legIntPurposes?.contains(id) == true }.toMutableList()
                }
                val needsOwnConsent =
                    ConsentManager.publisherConfiguration()?.purposes?.contains(id) == true
                val needsLegInt =
                    ConsentManager.publisherConfiguration()?.legIntPurposes?.contains(id) == true
                // A publisher row is shown in a section only when the publisher configuration
                // lists this id for that legal basis and the publisher is enabled.
                showPublisherForFirstList = needsOwnConsent && isPublisherActive
                showPublisherForSecondList = needsLegInt && isPublisherActive
            }

            // features
            99 -> {
                // Features have only a consent section; the empty legitimate-interest list means
                // no second show/hide row is added.
                ConsentManager.vendorList()?.vendorsList?.let { vendorList ->
                    vendorsClaimingConsent = vendorList.filter { it.features?.contains(id) == true }.toMutableList()
                    vendorsClaimingLegInt = mutableListOf()
                }
                val needsOwnConsent =
                    ConsentManager.publisherConfiguration()?.features?.contains(id) == true
                showPublisherForFirstList = needsOwnConsent && isPublisherActive
            }

            // special features
            100 -> {
                // Special features never get a publisher row, since both publisher flags stay
                // false.
                ConsentManager.vendorList()?.vendorsList?.let { vendorList ->
                    vendorsClaimingConsent = vendorList.filter { it.specialFeatures?.contains(id) == true }.toMutableList()
                    vendorsClaimingLegInt = mutableListOf()
                }
            }

            // special purposes
            97 -> {
                ConsentManager.vendorList()?.vendorsList?.let { vendorList ->
                    vendorsClaimingConsent = vendorList.filter { it.specialPurposes?.contains(id) == true }.toMutableList()
                    vendorsClaimingLegInt = mutableListOf()
                }
                val needsOwnConsent =
                    ConsentManager.publisherConfiguration()?.specialPurposes?.contains(id) == true
                showPublisherForFirstList = needsOwnConsent && isPublisherActive
            }
        }

        // Check if purposes are locked
        isPurposeLocked = when (itemListOf) {
            // Special purposes (97) are always locked; codes 98, 99 and 100 are never locked by
            // this code; only 96 asks ConsentManager.
            96 -> {ConsentManager.isPurposeLocked(itemId)}
            97 -> {true}
             else -> {false}
        }
        isLegIntLocked = when (itemListOf) {
            96 -> {ConsentManager.isLegIntLocked(itemId)}
            97 -> {true}
            else -> {false}
        }

        // The calls must stay in this order, because each step appends rows and advances the index
        // counters. For example, the header and switches bring firstListIndex to 2, and the first
        // show/hide row brings it to 3. A publisher row, third-party header and two vendors then
        // fill positions 3 to 6, which brings secondListIndex to 7.
        addHeaderAndDescription()
        addConsentAndLegIntSwitches() // two switches view added
        addShowHideViewForFirstList(
            showPublisherForFirstList,
            isPublisherActive,
            vendorsClaimingConsent.isEmpty()
        ) //  first show hide view added
        addPublisherForFirstList(
            showPublisherForFirstList,
            isPublisherActive,
            vendorsClaimingConsent.isEmpty()
        ) // first publisher view added
        addVendorsClaimingConsent(vendorsClaimingConsent) // vendors for first list added
        addShowHideViewForSecondList(
            showPublisherForSecondList,
            isPublisherActive,
            vendorsClaimingLegInt.isEmpty()
        ) //  second show hide view added
        addPublisherForSecondList(
            showPublisherForSecondList,
            isPublisherActive,
            vendorsClaimingLegInt.isEmpty()
        ) // second publisher view added
        addVendorsClaimingLegInt(vendorsClaimingLegInt) // vendors for second list added
        addIabView() // iab view added at bottom

        // Set initial values
        setInitialSwitchStates()

        // A new adapter is built on every build; it gets newVendorList both as a constructor
        // argument and through setItems.
        purposeDetailsAdapter = PurposeDetailsAdapter(
            itemId = itemId,
            itemListOf = itemListOf,
            title = title,
            itemTitle = itemName,
            itemDescription = itemDescription,
            itemLegalDescription = itemDescLegal,
            context = requireContext(),
            strings = ConsentManager.localization(),
            uiConfig = ConsentManager.uiConfig(),
            vendorList = newVendorList,
            purposeDetailsListener = this@PurposeDetailsScreen,
            vendorDetailsListener = this@PurposeDetailsScreen,
            iosFont = ConsentManager.configuration()?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName,
            iosFontBold = ConsentManager.configuration()?.uiConfig?.globalUiConfig?.androidCustomFont?.androidSemiBoldFontName,
            showConsentSwitches = consentSwitchVisibility,
            showLegIntSwitches = legIntSwitchVisibility,
            consentInitialState = consentInitialState,
            legIntInitialState = legIntInitialState,
            isPurposeLocked = isPurposeLocked,
            isLegIntLocked = isLegIntLocked
        )
        getBinding().purposeDetailsRecycler.adapter = purposeDetailsAdapter
        purposeDetailsAdapter?.setItems(newVendorList)
    }

    private fun addHeaderAndDescription() {
        // Picks the section description by code, and falls back to the intro description for a
        // code not listed.
        val description = when (itemListOf) {
            96, 98 -> {
                ConsentManager.localization()?.purposesDetailsDescription.orEmpty()
            }
            97 -> {
                ConsentManager.localization()?.specialPurposeDetailsDescription.orEmpty()
            }
            99 -> {
                ConsentManager.localization()?.featureDetailsDescription.orEmpty()
            }
            100 -> {
                ConsentManager.localization()?.specialFeaturesDetailsDescription.orEmpty()
            }
            else -> {
                ConsentManager.localization()?.introDescription.orEmpty()
            }
        }
        newVendorList.add(
            VendorAdapterItem(
                name = description,
                type = 1 // header and description
            )
        )
        // The header and switches come before both sublists, so both counters move.
        firstListIndex++
        secondListIndex++
    }

    private fun addConsentAndLegIntSwitches() {
        newVendorList.add(
            VendorAdapterItem(
                type = 2 // consent and legitimate interest switches
            )
        )
        firstListIndex++
        secondListIndex++
    }

    private fun addVendorsClaimingConsent(vendorList: List<Vendor>) {
        // Vendors are sorted by VendorSortKeySelector; each vendor row moves only secondListIndex,
        // because it sits inside firstList, after the first list's start.
        if (vendorList.isNotEmpty()) {
            vendorList.sortedWith(VendorSortKeySelector).forEach { vendor ->
                firstList.add(
                    VendorAdapterItem(
                        id = vendor.id,
                        name = vendor.name.orEmpty(),
                        turned = ConsentManager.consentedVendorIds().contains(vendor.id),
                        type = 6, // vendor
                        isCustom = vendor.isCustom,
                        isSwitchLocked = ConsentManager.isVendorConsentLocked(vendor),
                        isSwitchEnabled = ConsentManager.isVendorSwitchEnabled(itemId, vendor.id)
                    )
                )
                secondListIndex++
            }
        }
        // Appended after the publisher rows already in firstList, giving the order publisher,
        // third-party header, vendors.
        newVendorList.addAll(firstList)
    }

    private fun addVendorsClaimingLegInt(vendorList: List<Vendor>) {
        // Unlike the consent list, each row's on state comes from legIntVendorIds and its lock
        // from the vendor's legitimate-interest lock.
        vendorList.sortedWith(VendorSortKeySelector).forEach { vendor ->
            secondList.add(
                VendorAdapterItem(
                    id = vendor.id,
                    name = vendor.name.orEmpty(),
                    turned = ConsentManager.legIntVendorIds().contains(vendor.id),
                    type = 6, // vendor
                    isCustom = vendor.isCustom,
                    isSwitchLocked = ConsentManager.isVendorLegIntLocked(vendor),
                    isSwitchEnabled = ConsentManager.isVendorSwitchEnabled(itemId, vendor.id)
                )
            )
            secondListIndex++
        }
        newVendorList.addAll(secondList)
    }

    private fun addPublisherForFirstList(
        shouldAddMainPublisherToList: Boolean,
        publisherEnabled: Boolean,
        isFirstListEmpty: Boolean,
    ) {
        // The publisher row's switch reflects the publisher's consent grant and lock, and whether
        // the switch is enabled for this item.
        if (shouldAddMainPublisherToList && publisherEnabled) {
            firstList.add(
                VendorAdapterItem(
                    name = ConsentManager.configuration()?.consentDataConfig?.publisher?.name
                        .orEmpty(),
                    turned = ConsentManager.isPublisherConsentGranted(),
                    type = 4, // publisher
                    isSwitchLocked = ConsentManager.isPublisherConsentLocked(),
                    isSwitchEnabled = ConsentManager.isPublisherSwitchEnabled(itemId)
                )
            )
            secondListIndex++
        }
        // The third-party header is added only when at least one vendor claims the item.
        if (!isFirstListEmpty) {
            firstList.add(
                VendorAdapterItem(
                    name = ConsentManager.localization()?.thirdPartyVendors
                        .orEmpty(),
                    type = 5 // third party vendors
                )
            )
            secondListIndex++
        }
    }

    private fun addPublisherForSecondList(
        shouldAddMainPublisherToList: Boolean,
        publisherEnabled: Boolean,
        isSecondListEmpty: Boolean
    ) {
        if (shouldAddMainPublisherToList && publisherEnabled) {
            secondList.add(
                VendorAdapterItem(
                    name = ConsentManager.configuration()?.consentDataConfig?.publisher?.name
                        .orEmpty(),
                    turned = ConsentManager.isPublisherLegIntGranted(),
                    type = 4, // publisher
                    isSwitchLocked = ConsentManager.isPublisherLegIntLocked(),
                    isSwitchEnabled = ConsentManager.isPublisherSwitchEnabled(itemId)
                )
            )
            secondListIndex++
        }
        // Same as the consent section, but the header uses row type 8.
        if (!isSecondListEmpty) {
            secondList.add(
                VendorAdapterItem(
                    name = ConsentManager.localization()?.thirdPartyVendors
                        .orEmpty(),
                    type = 8 // third party vendors, initially hidden
                )
            )
            secondListIndex++
        }
    }

    private fun addShowHideViewForFirstList(
        shouldAddMainPublisherToList: Boolean,
        publisherEnabled: Boolean,
        isFirstListEmpty: Boolean
    ) {
        var accessibility = ""
        var textParagraph = ""

        // && binds tighter than ||, so the row is added when there is a publisher row or any
        // vendor; otherwise the section has no header row and the consent switch stays hidden.
        if (shouldAddMainPublisherToList && publisherEnabled || !isFirstListEmpty) {
            accessibility = when (itemListOf) {
                // Only codes 96 and 97 use the consent wording; every other code, including 98,
                // uses the feature wording.
                96, 97 -> {
                    ConsentManager.localization()?.accessibilityVendorsConsent.orEmpty()
                }
                else -> {
                    ConsentManager.localization()?.accessibilityFeatureVendors.orEmpty()
                }
            }
            textParagraph = when (itemListOf) {
                96, 97 -> {
                    ConsentManager.localization()?.purposeDetailsRequiringConsentFor.orEmpty()
                }
                else -> {
                    ConsentManager.localization()?.featureDetailsProcessingDataFor.orEmpty()
                }
            }
            newVendorList.add(
                VendorAdapterItem(
                    id = 1,
                    name = textParagraph,
                    type = 3, // show/hide entities
                    accessibilityText = accessibility
                )
            )
            // This row comes before firstList, so both counters move.
            firstListIndex++
            secondListIndex++
            firstListVisible = true
            // The consent switch is shown for every code except 99, and only when this section
            // exists.
            consentSwitchVisibility = itemListOf != 99
        }
    }

    private fun addShowHideViewForSecondList(
        shouldAddMainPublisherToList: Boolean,
        publisherEnabled: Boolean,
        isSecondListEmpty: Boolean
    ) {
        var accessibility: String
        var textParagraph: String
        // Only secondListIndex moves below, because this row comes after firstList.
        if (shouldAddMainPublisherToList && publisherEnabled || !isSecondListEmpty) {
            textParagraph =
                ConsentManager.localization()?.purposeDetailsClaimingLegitimateInterestFor
                    .orEmpty()
            accessibility =
                ConsentManager.localization()?.accessibilityVendorsLI.orEmpty()
            newVendorList.add(
                VendorAdapterItem(
                    id = 2,
                    name = textParagraph,
                    type = 3, // show/hide entities
                    accessibilityText = accessibility
                )
            )
            secondListIndex++
            secondListVisible = true
            legIntSwitchVisibility = itemListOf != 99
        }
    }

    private fun addIabView() {
        // The IAB row is always last and is counted by neither index.
        newVendorList.add(
            VendorAdapterItem(
                type = 7, // IAB view
            )
        )
    }

    private fun setInitialSwitchStates() {
        when (itemListOf) {
            96, 98 -> {
                // Elvis binds tighter than &&, so each ?: false applies to its own contains. For
                // example, purpose 3 is on even if the user never chose it, when it is in both
                // lockedPurposes and the publisher's purposes.
                consentInitialState = ConsentManager.consentPurposeIds().contains(itemId)
                    || (ConsentManager.publisherConfiguration()?.lockedPurposes?.contains(itemId)
                        ?: false && ConsentManager.publisherConfiguration()?.purposes?.contains(itemId)
                        ?: false)
                // With no legitimate-interest info loaded, the switch starts on.
                legIntInitialState = if (ConsentManager.legIntInfo() == null) true
                    else (ConsentManager.legIntPurposeIds().contains(itemId)
                        || (ConsentManager.publisherConfiguration()?.lockedPurposes?.contains(itemId) ?: false
                            && ConsentManager.publisherConfiguration()?.legIntPurposes?.contains(itemId) ?: false))
            }
            100 -> {
                // Both switches take their state from the same special-feature set; codes 97 and
                // 99 have no branch and stay false after the reset in findVendors.
                consentInitialState = ConsentManager.specialFeatureIds().contains(itemId)
                legIntInitialState = ConsentManager.specialFeatureIds().contains(itemId)
            }
        }
    }

    /**
     * Only adds ids, and is called only on acceptance, so revoking never removes vendors. Code 103
     * is the legitimate-interest code passed by onLegIntStateChanged, and a missing vendor list
     * leads to an empty filter result through orEmpty.
     */
    private fun updateVendorsOnPurposeAccepted(id: Int, typeOf: Int?) {
        when (typeOf) {
            // purpose
            96 -> {
                ConsentManager.vendorList()?.vendorsList.let { vendorList ->
                    val vendorsClaimingConsent =
                        vendorList?.filter { it.purposes?.contains(id) == true }.orEmpty()
                    vendorsClaimingConsent.forEach { vendor ->
                        ConsentManager.consentedVendorIds().add(vendor.id)
                    }
                }
                if (ConsentManager.isPublisherPurpose(id)) {
                    ConsentManager.setPublisherConsent(true)
                }
            }
            // special feature
            100 -> {
                ConsentManager.vendorList()?.vendorsList.let { vendorList ->
                    val vendorsClaimingSpecialFeatures =
                        vendorList?.filter { it.specialFeatures?.contains(id) == true }.orEmpty()
                    vendorsClaimingSpecialFeatures.forEach { vendor ->
                        ConsentManager.consentedVendorIds().add(vendor.id)
                    }
                }
            }
            // feature
            99 -> {
                // no supported logic
            }
            // purpose legitimate interest
            103 -> {
                ConsentManager.vendorList()?.vendorsList.let { vendorList ->
                    val vendorsClaimingConsent =
                        vendorList?.filter { it.legIntPurposes?.contains(id) == true }.orEmpty()
                    vendorsClaimingConsent.forEach { vendor ->
                        ConsentManager.legIntVendorIds().add(vendor.id)
                    }
                }
                if (ConsentManager.isPublisherLegIntPurpose(id)) {
                    ConsentManager.setPublisherLegInt(true)
                }
            }
            // special purpose
            97 -> {
                // no supported logic
            }
        }
    }

    /**
     * The guard skips changes until findData has resolved an item. Vendor ids are added only when
     * the item moves from absent to present in its choice set, and revoking only removes the
     * item's own id.
     */
    override fun onConsentStateChanged(hasConsent: Boolean) {
        if (itemId != -1 && itemType != -1) {
            if (ConsentChoices.choicesFor(itemType).contains(itemId)) {
                if (!hasConsent) {
                    ConsentChoices.choicesFor(itemType).remove(itemId)
                }
            } else {
                if (hasConsent) {
                    ConsentChoices.choicesFor(itemType).add(itemId)
                    updateVendorsOnPurposeAccepted(itemId, itemType)
                }
            }
            consentInitialState = hasConsent
            purposeDetailsAdapter?.setConsentState(hasConsent)
            // Main list adapter
            firstList.map {  if (hasConsent) {it.turned = hasConsent}  }
            // post defers the full refresh until after the current adapter callback has returned.
            getBinding().purposeDetailsRecycler.post {
                purposeDetailsAdapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onLegIntStateChanged(hasConsent: Boolean) {
        if (itemId != -1 && itemType != -1) {
            // Legitimate interest is always stored in legIntPurposeIds, whatever the item type,
            // rather than in ConsentChoices.
            val contains = ConsentManager.legIntPurposeIds().contains(itemId)
            if (hasConsent) {
                if (!contains) {
                    ConsentManager.legIntPurposeIds().add(itemId)
                }
                // Runs on every grant, even when the id was already recorded.
                updateVendorsOnPurposeAccepted(itemId, 103)
            } else if (contains) {
                ConsentManager.legIntPurposeIds().remove(itemId)
            }
            legIntInitialState = hasConsent
            purposeDetailsAdapter?.setLegIntState(hasConsent)
            // Main list adapter
            secondList.map {  if (hasConsent) {it.turned = hasConsent}  }
            getBinding().purposeDetailsRecycler.post {
                purposeDetailsAdapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onBackClick() {
        // Delegates to the activity's back handling; it does nothing once the fragment is
        // detached.
        activity?.onBackPressed()
    }

    override fun onShowHideList(listIndex: Int) {
        // Only 1 and 2 are handled; any other index is ignored.
        if (listIndex == 1) {
            firstListVisible = !firstListVisible
            purposeDetailsAdapter?.updateList(firstList, firstListVisible, firstListIndex)
        } else if (listIndex == 2) {
            secondListVisible = !secondListVisible
            // Passes the start of secondList. For example, if secondListIndex is 13 and secondList
            // holds 5 rows, the list starts at position 8.
            purposeDetailsAdapter?.updateList(
                secondList,
                secondListVisible,
                secondListIndex - secondList.size
            )
        }
    }
}
