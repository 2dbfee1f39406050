/*
 * Builds the consent notice screen from what ConsentManager holds: a title and an HTML description
 * from the localization and configuration, and a list of categories shown through a
 * CategoryAdapter. onViewCreated runs applyVariables and then setupUi, and both work through the
 * binding, which exists only from onCreateView until onDestroyView. The category list is built in
 * display order from stacks, purposes and special features, then topics marked for the notice. A
 * tap on a category comes back through onItemClicked, which opens the purpose details screen with
 * the tapped entry's identifiers in a Bundle.
 */
package com.selmemex.mobilesdk.ui.fragment

import android.text.method.LinkMovementMethod
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.model.Category
import com.selmemex.mobilesdk.model.Description
import com.selmemex.mobilesdk.model.Purpose
import com.selmemex.mobilesdk.model.Stack
import com.selmemex.mobilesdk.model.configuration.StacksAndPurposes
import consent.ConsentManager
import util.HtmlFormatter
import util.IconMapper
import databinding.PrivacyManagerBinding
import extensions.applyBackgroundColor
import extensions.applyFont
import extensions.applyLinkColor
import extensions.applyTextColor
import topics.TopicsRepository
import adapters.CategoryAdapter

internal class NoticeScreen : Fragment(), CategoryAdapter.OnCategoryClickListener {
    private var _binding: PrivacyManagerBinding? = null
    /**
     * Throws a NullPointerException if read before onCreateView or after onDestroyView, so it must
     * only be used while the view exists.
     */
    private val binding: PrivacyManagerBinding
        get() = _binding!!

    private var adapter: CategoryAdapter? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = PrivacyManagerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyVariables()
        setupUi()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The Fragment can outlive its view, so both references are dropped here to avoid holding
        // on to the destroyed view hierarchy.
        adapter = null
        _binding = null
    }

    // When details are needed, they are sent into detailed purpose screen via Bundle
    override fun onItemClicked(position: Int, listOf: Int, id: Int) {
        // The controller is looked up from the activity by its navigation host id, not from this
        // fragment's own view.
        val navController =
            Navigation.findNavController(requireActivity(), R.id.lrNavigationHostFragment)
        // The keys are plain string literals, so whatever reads this bundle must use exactly the
        // same spelling.
        val bundle = bundleOf("position" to position, "listOf" to listOf, "purposeId" to id)
        navController.navigate(R.id.action_to_purposeDetailsScreen, bundle)
    }

    private fun applyVariables() {
        with(binding) {
            privacyManagerParentLayout.applyBackgroundColor(ConsentManager.getUiConfig()?.backgroundColor)
            pmHomeTitleLayout.pmTitleTv.applyTextColor(ConsentManager.getUiConfig()?.tabTitleFontColor)
            pmHomeTitleLayout.pmTitleDescTv.applyTextColor(ConsentManager.getUiConfig()?.paragraphFontColor)
            // Falls back to a fixed orange when the UI config or its accent color is missing.
            val linkColor = ConsentManager.getUiConfig()?.accentFontColor ?: "#ff8b00"
            pmHomeTitleLayout.pmTitleDescTv.applyLinkColor(linkColor)
            pmHomeTitleLayout.pmTitleTv.text = ConsentManager.getLangLocalization()?.introTitle ?: ""
            val body = StringBuilder()
            body.append(ConsentManager.getLangLocalization()?.introDescription ?: "")
            // An absent or unknown value falls to the else branch below, so the body stays just
            // the intro description.
            val resurfacingElaboration = ConsentManager.getConfiguration()?.noticeConfig?.resurfacingElaboration ?: ""
            // Each known value is prefixed with a space so it reads as a separate sentence after
            // the intro description; a missing localization string adds nothing after the space.
            val statement =
                when (resurfacingElaboration) {
                    "custom" -> " ${ConsentManager.getLangLocalization()?.customResurfacingElaboration ?: ""}"
                    "toggle" -> " ${ConsentManager.getLangLocalization()?.resurfacingElaborationMenu ?: ""}"
                    "noToggle" -> " ${ConsentManager.getLangLocalization()?.resurfacingElaborationNoToggle ?: ""}"
                    else -> ""
                }
            body.append(statement)
            val disclosureIntro = ConsentManager.getLangLocalization()?.disclosureIntro ?: ""
            // The disclosure text follows a line-break resource, so it starts on its own line
            // after the intro.
            if (shouldShowDisclosureIntro(disclosureIntro)) {
                body.append(getString(R.string.html_break_point))
                body.append(disclosureIntro)
            }
            // The pieces are joined first and parsed as one HTML string, so markup and links
            // inside the localization strings are rendered; the movement method below makes those
            // links clickable.
            pmHomeTitleLayout.pmTitleDescTv.text = HtmlFormatter.fromHtml(body.toString())
            pmHomeTitleLayout.pmTitleDescTv.movementMethod = LinkMovementMethod.getInstance()
            // Fonts are applied only when a global UI config exists; a missing font name is passed
            // on as an empty string.
            ConsentManager.getConfiguration()?.uiConfig?.globalUiConfig?.let { uiConfig ->
                pmHomeTitleLayout.pmTitleTv.applyFont(uiConfig.androidCustomFont?.androidBoldFontName ?: "")
                pmHomeTitleLayout.pmTitleDescTv.applyFont(uiConfig.androidCustomFont?.androidRegularFontName ?: "")
            }
        }
    }

    /**
     * True only when the text is not blank, the disclosure is not hidden (a null hide flag counts
     * as shown), and the vendor list has details worth showing.
     */
    private fun shouldShowDisclosureIntro(disclosureIntroText: String?) =
        !disclosureIntroText.isNullOrBlank() &&
                ConsentManager.getConfiguration()?.disclosure?.hide != true && doesHaveDetailsOnNoticeScreen()

    /**
     * Examples: a null vendor list gives sizes of 0 and false; purposes [1] with no special
     * features gives false; purposes [2] gives true; purposes [1, 3] gives true; any special
     * feature gives true.
     */
    private fun doesHaveDetailsOnNoticeScreen(): Boolean =
        (ConsentManager.getVendorList()?.specialFeaturesList?.size ?: 0) > 0 ||
            (ConsentManager.getVendorList()?.purposesList?.size ?: 0) > 1 ||
            (ConsentManager.getVendorList()?.purposesList?.size == 1 &&
                ConsentManager.getVendorList()?.purposesList?.firstOrNull()?.id != 1)

    private fun setupUi() {
        // Items are shown in the order they are added here.
        val categories = ArrayList<Category>()
        // When the fragment has no context, nothing is built and no adapter is set on the list.
        context?.let { context ->
            val shouldDisplayStacks = ConsentManager.getConfiguration()?.disclosure?.hide != true
            if (shouldDisplayStacks) {
                val stacksAndPurposesOrder: List<StacksAndPurposes>? =
                    ConsentManager.getConfiguration()?.disclosure?.stacksAndPurposesOrder
                // Without a configured order, every vendor-list stack is added in list order, and
                // then the default categories are appended.
                if (stacksAndPurposesOrder.isNullOrEmpty()) {
                    ConsentManager.getVendorList()?.stacksList?.forEach { addStackDetailsToList(it, categories) }
                    categories.addAll(ConsentManager.getDefaultCategories())
                } else {
                    val language = ConsentManager.getLanguage()
                    // Each entry is looked up by its type, and unknown types add nothing; ids are
                    // compared as Long after a safe cast of the entry id to Int.
                    stacksAndPurposesOrder.forEach {
                        when (it.type) {
                            "stack" -> {
                                val stack =
                                    ConsentManager.getVendorList()?.stacksList?.firstOrNull { gvlStack ->
                                        gvlStack.id?.toLong() == (it.id as? Int)?.toLong()
                                    }
                                // A null stack is passed through and then adds no category.
                                addStackDetailsToList(stack, categories)
                            }

                            "purpose" -> {
                                val purpose =
                                    ConsentManager.getVendorList()?.purposesList?.firstOrNull { gvlPurpose ->
                                        gvlPurpose.id?.toLong() == (it.id as? Int)?.toLong()
                                    }
                                // A purpose id that is not in the vendor list is skipped.
                                purpose?.let {
                                    ConsentManager.addPurposeToList(
                                        purpose,
                                        categories,
                                        language
                                    )
                                }
                            }

                            "specialFeature" -> {
                                val specialFeature =
                                    ConsentManager.getVendorList()?.specialFeaturesList?.firstOrNull { gvlSpecialFeature ->
                                        gvlSpecialFeature.id?.toLong() == (it.id as? Int)?.toLong()
                                    }
                                specialFeature?.let {
                                    ConsentManager.addSpecialFeatureToList(
                                        specialFeature,
                                        categories,
                                        language
                                    )
                                }
                            }
                        }
                    }
                }
            }
            
            // Add topics that should be shown on notice
            val topics =
                TopicsRepository.getTopics(ConsentManager.getLanguage(), ConsentManager.getConfiguration())
            // Topics come after all stacks, purposes and special features, and only those with
            // showOnNotice set to true are added.
            topics?.forEach { topic ->
                if (topic.showOnNotice == true) {
                    val list = arrayListOf(Description(topic.text, topic.tip))
                    // An unknown or null icon key falls back to the ic_11 drawable.
                    val drawable: Int = IconMapper.getIconMap()[topic.icon] ?: R.drawable.ic_11
                    val purposeList =
                        if (topic.displayPurposes == true) ConsentManager.getPurposeList() else ArrayList<Purpose>()
                    categories.add(
                        Category(
                            name = topic.title ?: "",
                            icon = drawable,
                            descriptions = list,
                            purposeList = purposeList,
                            expanded = topic.expanded == true
                        )
                    )
                }
            }
            // The paragraph font color is passed for both color parameters, and passing this
            // routes category taps to onItemClicked.
            adapter = CategoryAdapter(
                context,
                categories,
                ConsentManager.getUiConfig()?.paragraphFontColor,
                ConsentManager.getUiConfig()?.paragraphFontColor,
                this,
                ConsentManager.getConfiguration()?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName ?: "",
                ConsentManager.getConfiguration()?.uiConfig?.globalUiConfig?.androidCustomFont?.androidBoldFontName ?: ""
            )
            binding.recyclerView.adapter = adapter
            adapter?.refresh()
        }
    }

    /**
     * Adds a stack as a collapsed, switchless category with icon 0, a sub-label and its purposes
     * as sub-categories, but only when ConsentManager returns at least one purpose for it; a stack
     * with none is left out, and a missing translation gives an empty name.
     */
    private fun addStackDetailsToList(stack: Stack?, categories: ArrayList<Category>) {
        val purposes = stack?.let { ConsentManager.getStackCategories(it) } ?: arrayListOf()
        if (purposes.isNotEmpty()) {
            categories.add(
                Category(
                    stack?.getTranslated(ConsentManager.getLanguage())?.name ?: "",
                    0,
                    arrayListOf(Description(stack?.getTranslated(ConsentManager.getLanguage())?.description, "")),
                    showSwitch = false,
                    expanded = false,
                    subLabel = true,
                    subCategories = purposes
                )
            )
        }
    }
}
