/*
 * Shows the consent list of vendors and lets the user switch consent for one vendor, for the
 * publisher, or for every row at once. Each resume runs applyVariables, which builds a fresh
 * VendorsAdapter, and then setAdapterData, which rebuilds the shared vendorsList rows. Adapter
 * callbacks change those rows and the id sets held by ConsentManager, then notify the adapter.
 * Accepting a vendor or the publisher also adds its purposes, and for vendors its special
 * features, to ConsentManager's sets. Turning consent off removes only the vendor id.
 */
package com.selmemex.mobilesdk.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.model.VendorAdapterItem
import f5.ConsentManager
import i6.VendorSortKeySelector
import o5.VendorsListBinding
import x5.VendorsAdapter
import y5.ConsentSwitchListener
import y5.VendorClickListener

internal class VendorsListScreen : Fragment(), VendorClickListener, ConsentSwitchListener {

    private var _binding: VendorsListBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!
    private var vendorsAdapter: VendorsAdapter? = null
    /**
     * The adapter holds this list by reference. After setAdapterData, index 1 is always the
     * publisher row, and onPublisherSwitchClick relies on that.
     */
    private var vendorsList = mutableListOf<VendorAdapterItem>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = VendorsListBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        _binding = null
    }

    private fun applyVariables() {
        // With no context, no new adapter is built, and setAdapterData attaches whatever
        // vendorsAdapter already holds.
        context?.let {
            val uiConfig = ConsentManager.uiConfig() ?: return@applyVariables
            // Only null or blank values are skipped; any other string that Color.parseColor cannot
            // read throws IllegalArgumentException.
            if (!uiConfig.backgroundColor.isNullOrBlank()) binding.vendorsListContainer.setBackgroundColor(
                Color.parseColor(
                    uiConfig.backgroundColor
                )
            )
            // The adapter receives an empty font name when no regular font is configured.
            vendorsAdapter = VendorsAdapter(
                it,
                vendorsList,
                this,
                this,
                ConsentManager.configuration()?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName ?: "",
                ConsentManager.uiConfig()!!
            )
        }
    }

    private fun setAdapterData() {
        binding.vendorsRecyclerView.setItemViewCacheSize(20)
        binding.vendorsRecyclerView.setHasFixedSize(true)
        binding.vendorsRecyclerView.adapter = vendorsAdapter

        // Clearing first keeps repeated resumes from duplicating rows.
        vendorsList.clear()

        val vendorList = ConsentManager.vendorList()
        // This name sort runs before VendorSortKeySelector. Because sortedWith is stable, vendors
        // with equal sort keys keep alphabetical order.
        val sortedList = vendorList?.vendorsList
            ?.sortedBy { it.name }?.toList()

        val localization = ConsentManager.localization()

        // Row types are 1 for the description header, 2 for the publisher, 3 for each vendor and 4
        // for the footer, with ids 9999 and -5 marking non-vendor rows.
        vendorsList.apply {
            add(
                VendorAdapterItem(
                    id = 9999,
                    name = localization?.vendorsTabDescription,
                    isTurned = false,
                    type = 1,
                    isCustom = false,
                    hasLegitimateInterest = false
                )
            )
            // On this row, isCustom carries the publisher's enabled flag and defaults to true when
            // there is no publisher configuration.
            add(
                VendorAdapterItem(
                    id = -5,
                    name = "",
                    isTurned = ConsentManager.isPublisherTurnedOn(),
                    type = 2,
                    isCustom = ConsentManager.publisherConfiguration()?.enabled ?: true,
                    hasLegitimateInterest = ConsentManager.isPublisherLegitimateInterestOn(),
                    hasFlexiblePurposes = ConsentManager.isPublisherSpecialOn()
                )
            )

            sortedList?.sortedWith(VendorSortKeySelector)?.forEach {
                // Vendors with a null name get no row at all.
                it.name?.let { name ->
                    add(
                        VendorAdapterItem(
                            id = it.id,
                            name = name,
                            isTurned = ConsentManager.vendorIds().contains(it.id),
                            type = 3,
                            isCustom = it.isCustom,
                            hasLegitimateInterest = ConsentManager.isVendorLegitimateInterestOn(it),
                            hasFlexiblePurposes = ConsentManager.isVendorSpecialOn(it.id)
                        )
                    )
                }
            }
            add(
                VendorAdapterItem(
                    id = 9999,
                    name = "",
                    isTurned = false,
                    type = 4,
                    isCustom = false,
                    hasLegitimateInterest = false
                )
            )
        }
        vendorsAdapter?.setItems(vendorsList)
        vendorsAdapter?.notifyDataSetChanged()
    }

    override fun onItemNameClicked(id: Int, position: Int) {
        val navController: NavController = Navigation.findNavController(requireActivity(), R.id.lrNavigationHostFragment)
        val bundle = bundleOf("vendorId" to id, "position" to position)
        navController.navigate(R.id.action_to_vendorsDetailsScreen, bundle)
    }

    override fun onPublisherClick(position: Int) {
        val navController: NavController = Navigation.findNavController(requireActivity(), R.id.lrNavigationHostFragment)
        // The id -5 tells the details screen that the publisher row was tapped.
        val bundle = bundleOf("vendorId" to -5, "position" to position)
        navController.navigate(R.id.action_to_vendorsDetailsScreen, bundle)
    }

    override fun onPublisherSwitchClick() {
        // This flips the publisher row's state, persists it through setPublisherTurned and redraws
        // only row 1. It throws if that row's isTurned is null.
        vendorsList[1].isTurned = !vendorsList[1].isTurned!!
        ConsentManager.setPublisherTurned(vendorsList[1].isTurned ?: false)
        vendorsAdapter?.setItems(vendorsList)
        vendorsAdapter?.notifyItemChanged(1)
    }

    override fun onSwitchClicked(position: Int) {
        with(vendorsList[position]) {
            // Items without a switch state are left untouched
            val wasTurned = isTurned ?: return
            isTurned = !wasTurned
            vendorsAdapter?.notifyItemChanged(position)
            // Only publisher and vendor rows change ConsentManager. Other types flip locally. For
            // the publisher row this path stores -5 in vendorIds rather than calling
            // setPublisherTurned.
            when(type){
                2, 3 -> {
                    if(isTurned == true){
                        // For example, switching on vendor 7 when 7 is absent adds 7 and its
                        // purposes. Switching it off later removes 7 but leaves those purposes in
                        // place.
                        if(id?.let { ConsentManager.vendorIds().contains(it) } != true) {
                            ConsentManager.vendorIds().add(id ?: 9999)
                            updatePurposesOnVendorAccepted(id ?: 9999, isTurned == true)
                        }
                    }else{
                        if(id?.let { ConsentManager.vendorIds().contains(it) } == true)
                            ConsentManager.vendorIds().remove(id)
                    }
                }
            }
            // This full rebind follows the single-row notify above, so every row redraws.
            refreshRows()
        }
    }

    /**
     * Rebinds all rows of the list.
     */
    private fun refreshRows(){
        vendorsAdapter?.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        applyVariables()
        // Runs after applyVariables so the newly built adapter is the one that gets attached.
        setAdapterData()
    }

    override fun onConsentClick(isTurned: Boolean) {
        // Every row, including header and footer, takes the new state, but only types 2 and 3
        // reach ConsentManager.
        vendorsList.forEach {
            with(it){
                this.isTurned = isTurned
                when(type) {
                    2, 3 -> {
                        // The publisher row goes through setPublisherTurned only when its
                        // configuration is enabled. Otherwise it falls to the else branch, and -5
                        // is treated like a vendor id.
                        if(id == -5 && ConsentManager.publisherConfiguration()?.enabled == true){
                            ConsentManager.setPublisherTurned(this.isTurned ?: false)
                            if(isTurned) updatePurposesOnVendorAccepted(id ?: 9999, isTurned)
                        }else{
                            if(isTurned){
                                if(id?.let { ConsentManager.vendorIds().contains(it) } == true)
                                    // This acts as continue: vendors already accepted are skipped,
                                    // so their purposes are not added again.
                                    return@forEach
                                ConsentManager.vendorIds().add(id ?: 9999)
                                updatePurposesOnVendorAccepted(id ?: 9999, isTurned)
                            }else{
                                if(id?.let { ConsentManager.vendorIds().contains(it) } == true)
                                    ConsentManager.vendorIds().remove(id)
                            }
                        }
                    }
                }
            }
        }
        vendorsAdapter?.setItems(vendorsList)
        vendorsAdapter?.notifyDataSetChanged()
    }

    /**
     * Purposes are only ever added here. A false isSwitched does nothing, and no caller removes
     * purposes when consent is revoked.
     */
    private fun updatePurposesOnVendorAccepted(id: Int, isSwitched: Boolean){
        if(isSwitched){
            if(id == -5){
                ConsentManager.publisherConfiguration()?.purposes?.forEach { purposeId ->
                    (ConsentManager.vendorList()?.purposesList?.find { it.id == purposeId } ?: return@forEach).let {
                        ConsentManager.purposeIds().add(it.id)
                    }
                }
            }else{
                // If the id matches no vendor, vendor is null and nothing is added. Special
                // features not found in specialFeaturesList are skipped, just as purposes are.
                ConsentManager.vendorList()?.vendorsList?.find { it.id == id }.also { vendor ->
                    vendor?.purposes?.forEach { purposeId ->
                        (ConsentManager.vendorList()?.purposesList?.find { it.id == purposeId } ?: return@forEach).let {
                            ConsentManager.purposeIds().add(it.id)
                        }
                    }
                    vendor?.specialFeatures?.forEach { featureId ->
                        (ConsentManager.vendorList()?.specialFeaturesList?.find { it.id == featureId }
                            ?: return@forEach).let {
                            ConsentManager.specialFeatureIds().add(it.id)
                        }
                    }
                }
            }
        }
    }
}
