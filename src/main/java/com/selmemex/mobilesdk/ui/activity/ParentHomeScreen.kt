/*
 * Hosts the consent manager's navigation screens in one activity and restyles a shared bottom bar
 * each time the navigation destination changes. The bar holds three action buttons and two
 * navigation links. Setup is deferred until ConsentCallbacks has delivered both a configuration
 * and a localization; then the two constraint layouts are loaded, listeners are wired and colors,
 * fonts and texts from ConsentManager are applied. Accept-all, deny-all and save-and-exit each
 * show a ConfirmDialog only when their global UI flag is on, then launch a ConsentManager
 * recording call on the main dispatcher and finish the activity. The visibility flags, ready flags
 * and constraint sets are state shared between the destination listener and the button setup.
 */
package com.selmemex.mobilesdk.ui.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.transition.TransitionManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import callback.ConsentResultCallback
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.model.configuration.ButtonConfig
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.model.configuration.LangLocalization
import com.selmemex.mobilesdk.model.configuration.UiConfig
import com.selmemex.mobilesdk.model.configuration.UiConfigTypes
import consent.ConsentContext
import core.ConsentCallbacks
import core.ConsentError
import core.ConsentManager
import core.SdkSettings
import databinding.ParentHomeScreenBinding
import dialog.BackButtonDialog
import dialog.ConfirmDialog
import extensions.applyBackgroundColor
import extensions.applyButtonTextColor
import extensions.applyDrawableStart
import extensions.applyFontName
import extensions.applyNavLinkColor
import extensions.applySecondaryTextColor
import extensions.applyShadow
import extensions.applyText
import extensions.isDarkModeEnabled
import extensions.isLightColor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import logging.SdkLogger
import java.net.URL

/**
 * UI values are read from ConsentManager each time they are used rather than cached here, so
 * whatever ConsentManager returns at the moment of a destination change or dialog is what gets
 * shown.
 */
internal class ParentHomeScreen : AppCompatActivity(), ConsentResultCallback {
    private lateinit var binding: ParentHomeScreenBinding
    private var navController: NavController? = null
    /**
     * Read once per activity instance in onCreate; it decides whether the dialogs take their
     * accent and header colors from the darkMode or the normalMode palette.
     */
    private var darkMode: Boolean = false

    /**
     * Both exit flags are passed to saveConsentCoroutine as they stand at exit time.
     * closeRequested becomes true on a close tap and stays true even if the user then cancels the
     * save-and-exit dialog.
     */
    private var closeRequested = false
    private var exitConfirmed = false
    /**
     * Each flag picks the bar layout for a group of destinations. When true, the full constraint
     * set is applied and pmFirstTv and pmThirdTv get two different actions. When false, the half
     * set is applied and only pmFirstTv is filled, with the manage or save action.
     */
    private var rejectAllVisible: Boolean = true
    private var preferencesVisible: Boolean = true
    private var backToNoticeVisible: Boolean = true

    /**
     * Set by the buttons' notify listeners and never reset, so once all three are true every later
     * notify from any button runs unifyTextSizes again.
     */
    private var acceptReady = false
    private var manageReady = false
    private var denyReady = false

    /**
     * Both start empty and are filled from layout resources by applyConstraintStates, which must
     * run before applyConstraintSet is first called from bindListeners.
     */
    private val fullStateSet = ConstraintSet()
    private val halfStateSet = ConstraintSet()

    /**
     * Consulted by onBackPressed only when the current destination is the manage preferences
     * screen; the public setter lets other code turn system back there into the back-button
     * dialog.
     */
    private var backFromManageEnabled = true

    /**
     * Only inflation happens here; the screen is populated later, from observeCallbacks, once both
     * pieces of data have arrived.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        darkMode = applicationContext.isDarkModeEnabled()
        binding = ParentHomeScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Registers the two ConsentCallbacks listeners; initializeScreen is called from them, not
        // from here.
        observeCallbacks()
    }

    /**
     * The order is required: the constraint sets must be cloned before bindListeners applies one,
     * and bindListeners registers the destination listener, which styles the current screen's
     * buttons before applyVariables sets colors, fonts and the accept text.
     */
    private fun initializeScreen() {
        applyConstraintStates()
        bindListeners()
        applyVariables()
    }
    private fun applyConstraintStates() {
        // ConstraintSet.clone copies the constraints of every child in the given layout resource,
        // so the bar's view ids must match the ids in both layouts.
        fullStateSet.clone(this, R.layout.lr_privacy_manager_bottom_parent_full_state)
        halfStateSet.clone(this, R.layout.lr_privacy_manager_bottom_parent_half_state)
    }

    private fun bindListeners() {
        // Sets the bar's initial layout before any destination callback has run.
        applyConstraintSet(rejectAllVisible)
        setupNavController()

        // pmSecondTv is the accept-all button on every destination; the destination listener never
        // reassigns it, and its text comes only from applyVariables.
        binding.clHomeScreenNavigation.pmSecondTv.setOnClickListener { showAcceptAllDialog() }
        binding.pmHsHeaderLayout.closeButton.setOnClickListener {
            // Set before the dialog is shown, so the flag survives a cancelled dialog and is still
            // true for a later save from another button.
            closeRequested = true
            showSaveAndExitDialog()
        }

        // Once all three buttons have fitted their text, they get one common size
        binding.clHomeScreenNavigation.pmSecondTv.setNotifyListener {
            acceptReady = true
            if (denyReady && acceptReady && manageReady) unifyTextSizes()
        }

        binding.clHomeScreenNavigation.pmFirstTv.setNotifyListener {
            denyReady = true
            if (denyReady && acceptReady && manageReady) unifyTextSizes()
        }

        binding.clHomeScreenNavigation.pmThirdTv.setNotifyListener {
            manageReady = true
            if (denyReady && acceptReady && manageReady) unifyTextSizes()
        }
    }

    /**
     * Text sizes are in pixels. Each button ends up at the smallest of the three sizes; for
     * example 14px, 12px and 16px give all three buttons 12px.
     */
    private fun unifyTextSizes() {
        val allSizes = listOf(
            binding.clHomeScreenNavigation.pmFirstTv.textSize,
            binding.clHomeScreenNavigation.pmSecondTv.textSize,
            binding.clHomeScreenNavigation.pmThirdTv.textSize
        )
        val minPx = allSizes.minOrNull()
        // The list always has three elements, so minOrNull cannot return null here.
        binding.clHomeScreenNavigation.pmFirstTv.setTextSizePx(minPx!!)
        binding.clHomeScreenNavigation.pmSecondTv.setTextSizePx(minPx)
        binding.clHomeScreenNavigation.pmThirdTv.setTextSizePx(minPx)
    }

    /**
     * A missing configuration or a missing or false acceptAllDialogEnabled flag records accept-all
     * without asking. When the dialog is enabled but localization is null, the method returns and
     * the tap does nothing.
     */
    private fun showAcceptAllDialog() {
        val config = ConsentManager.getConfiguration()
        val dialogEnabled = config?.uiConfig?.globalUiConfig?.acceptAllDialogEnabled ?: false

        if(!dialogEnabled) {
            acceptAllAndExit()
            return
        }

        val localization = ConsentManager.getLocalization() ?: return

        val description = localization.acceptAll ?: ""
        val message = localization.acceptAllDescription ?: ""
        val confirmText = localization.accept ?: ""
        val cancelText = localization.cancel ?: ""

        // Either color may be null when the configuration or palette is absent; it is passed to
        // ConfirmDialog unchanged.
        val accentFontColor = if (darkMode)
            config?.uiConfig?.darkMode?.accentFontColor
        else
            config?.uiConfig?.normalMode?.accentFontColor

        val headerColor = if (darkMode)
            config?.uiConfig?.darkMode?.headerColor
        else
            config?.uiConfig?.normalMode?.headerColor

        val fontName = config?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName ?: ""

        // Only onConfirm is handled, so dismissing or cancelling the dialog records nothing and
        // leaves the screen open.
        ConfirmDialog(
            this,
            description,
            message,
            confirmText,
            cancelText,
            accentFontColor,
            headerColor,
            fontName,
            object : ConfirmDialog.ConfirmListener {
                override fun onConfirm() {
                    acceptAllAndExit()
                }
            }
        ).show()
    }

    /**
     * Same flow as showAcceptAllDialog, driven by denyAllDialogEnabled and the deny texts, ending
     * in denyAllAndExit.
     */
    private fun showDenyAllDialog() {
        val config = ConsentManager.getConfiguration()
        val dialogEnabled = config?.uiConfig?.globalUiConfig?.denyAllDialogEnabled ?: false

        if(!dialogEnabled) {
            denyAllAndExit()
            return
        }

        val localization = ConsentManager.getLocalization() ?: return

        val description = localization.denyAll ?: ""
        val message = localization.denyAllDescription ?: ""
        val confirmText = localization.deny ?: ""
        val cancelText = localization.cancel ?: ""

        val accentFontColor = if (darkMode)
            config?.uiConfig?.darkMode?.accentFontColor
        else
            config?.uiConfig?.normalMode?.accentFontColor

        val headerColor = if (darkMode)
            config?.uiConfig?.darkMode?.headerColor
        else
            config?.uiConfig?.normalMode?.headerColor

        val fontName = config?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName ?: ""

        ConfirmDialog(
            this,
            description,
            message,
            confirmText,
            cancelText,
            accentFontColor,
            headerColor,
            fontName,
            object :ConfirmDialog.ConfirmListener {
                override fun onConfirm() {
                    denyAllAndExit()
                }
            }
        ).show()
    }

    /**
     * Unlike the accept and deny dialogs, a null localization does not abort here; the dialog is
     * shown with empty title, message and button texts.
     */
    private fun showSaveAndExitDialog() {
        val dialogEnabled = ConsentManager.getConfiguration()?.uiConfig?.globalUiConfig?.saveAndExitDialogEnabled ?: false

        if (!dialogEnabled) {
            // exitConfirmed is also set when no dialog is shown, so a save without a dialog
            // reaches saveConsentCoroutine exactly as a confirmed one does.
            exitConfirmed = true
            saveConsentAndExit()
            return
        }

        val localization = ConsentManager.getLocalization()
        val title = localization?.exitButtonBoxTitle ?: ""
        val message = localization?.exitButtonBoxDescription ?: ""
        val confirmText = localization?.ok ?: ""
        val cancelText = localization?.cancel ?: ""

        val accentFontColor = if (darkMode)
            ConsentManager.getConfiguration()?.uiConfig?.darkMode?.accentFontColor
        else
            ConsentManager.getConfiguration()?.uiConfig?.normalMode?.accentFontColor

        val headerColor = if (darkMode)
            ConsentManager.getConfiguration()?.uiConfig?.darkMode?.headerColor
        else
            ConsentManager.getConfiguration()?.uiConfig?.normalMode?.headerColor

        val fontName = ConsentManager.getConfiguration()?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName ?: ""

        ConfirmDialog(
            this,
            title,
            message,
            confirmText,
            cancelText,
            accentFontColor,
            headerColor,
            fontName,
            object :ConfirmDialog.ConfirmListener{
                override fun onConfirm() {
                    // Marks the activity as not visible before the save starts, ahead of the
                    // onStop call that will set the same value.
                    SdkSettings.activityIsVisible(false)
                    exitConfirmed = true
                    saveConsentAndExit()
                }
            }
        ).show()
    }

    /**
     * Reached from onBackPressed on the notice screen, and on the manage preferences screen while
     * back from manage is disabled. The texts may be null, and the final argument is null, so this
     * code attaches no listener to the dialog.
     */
    private fun showBackButtonDialog() {
        val localization = ConsentManager.getLocalization()
        val title = localization?.backButtonDialogTitle
        val message = localization?.backButtonDialogBody
        val confirmText = localization?.backButtonDialogButton

        val accentFontColor = if (darkMode)
            ConsentManager.getConfiguration()?.uiConfig?.darkMode?.accentFontColor
        else
            ConsentManager.getConfiguration()?.uiConfig?.normalMode?.accentFontColor

        val headerColor = if (darkMode)
            ConsentManager.getConfiguration()?.uiConfig?.darkMode?.headerColor
        else
            ConsentManager.getConfiguration()?.uiConfig?.normalMode?.headerColor

        val fontName = ConsentManager.getConfiguration()?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName ?: ""

        BackButtonDialog(
            this,
            title,
            message,
            confirmText,
            accentFontColor,
            headerColor,
            fontName,
            null
        ).show()
    }

    private fun setupNavController() {
        // The `as` cast throws if lrNavigationHostFragment is missing from the layout or is not a
        // NavHostFragment.
        val host = supportFragmentManager.findFragmentById(R.id.lrNavigationHostFragment) as NavHostFragment
        navController = host.navController
        // NavController calls a newly added listener right away for the current destination, and
        // then again on every change. Each branch reassigns click listeners and styles on the
        // shared buttons, so handlers left over from the previous destination are replaced.
        navController?.addOnDestinationChangedListener { _, destination, _ ->
            val localization = ConsentManager.getLocalization() ?: return@addOnDestinationChangedListener
            var closeButtonVisibility: Int

            when (destination.id) {

                // On the notice screen, close visibility follows closeDialogEnabledOnNotice, the
                // first nav link is hidden and the second opens manage preferences at page 1.
                R.id.noticeScreen -> {
                    applyConstraintSet(rejectAllVisible)

                    closeButtonVisibility = if (ConsentManager.getConfiguration()?.uiConfig?.globalUiConfig?.closeDialogEnabledOnNotice == true)
                        View.VISIBLE else View.INVISIBLE

                    binding.pmHsHeaderLayout.closeButton.visibility = closeButtonVisibility

                    binding.clHomeScreenNavigation.pmHsFirstNavLink.visibility = View.INVISIBLE

                    binding.clHomeScreenNavigation.pmHsSecondNavLink.apply {
                        applyText(localization.manageVendors)
                        contentDescription = localization.accessibilityVendors ?: ""
                        applyDrawableStart(R.drawable.ic_34, 0)
                        setOnClickListener { openManagePreferencesPage() }

                        val color =
                            ConsentManager.getUiConfig()?.paragraphFontColor
                        if (!color.isNullOrBlank()) {
                            DrawableCompat.setTint(
                                DrawableCompat.wrap(compoundDrawables[0]),
                                Color.parseColor(
                                    ConsentManager.getUiConfig()
                                        ?.navigationLinkFontColor
                                )
                            )
                        }
                    }

                    // In the full layout pmFirstTv denies all and pmThirdTv opens manage settings.
                    // In the half layout, pmFirstTv alone opens manage settings.
                    if (rejectAllVisible) {
                        binding.clHomeScreenNavigation.pmFirstTv.apply {
                            text = localization.denyAll
                            contentDescription = localization.accessibilityReject ?: ""
                            setOnClickListener { showDenyAllDialog() }
                            styleDenyButton(this)
                        }

                        binding.clHomeScreenNavigation.pmThirdTv.apply {
                            text = localization.manageSettings
                            contentDescription = localization.accessibilityCustomize ?: ""
                            setOnClickListener { navigateToManagePreferences() }
                            styleManageSettingsButton(this)
                        }
                    } else {
                        binding.clHomeScreenNavigation.pmFirstTv.apply {
                            text = localization.manageSettings
                            contentDescription = localization.accessibilityCustomize ?: ""
                            setOnClickListener { navigateToManagePreferences() }
                            styleManageSettingsButton(this)
                        }
                    }
                }

                // The manage screen and its two detail screens share one bar setup, in which
                // save-and-exit takes the place of manage settings.
                R.id.managePreferencesScreen, R.id.vendorsDetailsScreen, R.id.purposeDetailsScreen -> {
                    applyConstraintSet(preferencesVisible)

                    binding.clHomeScreenNavigation.pmHsSecondNavLink.apply {
                        applyText(localization.privacyInformation)
                        contentDescription = localization.accessibilityInformationModule ?: ""
                        applyDrawableStart(R.drawable.ic_33, 0)
                        setOnClickListener { navigateToPrivacyInformation() }

                        val color =
                            ConsentManager.getUiConfig()?.paragraphFontColor
                        if (!color.isNullOrBlank()) {
                            DrawableCompat.setTint(
                                DrawableCompat.wrap(compoundDrawables[0]),
                                Color.parseColor(
                                    ConsentManager.getUiConfig()
                                        ?.navigationLinkFontColor
                                )
                            )
                        }
                    }

                    if (preferencesVisible) {
                        binding.clHomeScreenNavigation.pmFirstTv.apply {
                            text = localization.denyAll
                            contentDescription = localization.accessibilityReject ?: ""
                            setOnClickListener { showDenyAllDialog() }
                            styleDenyButton(this)
                        }

                        binding.clHomeScreenNavigation.pmThirdTv.apply {
                            text = localization.saveAndExit
                            contentDescription = localization.accessibilitySave ?: ""
                            setOnClickListener { showSaveAndExitDialog() }
                            styleSaveAndExitButton(this)
                        }
                    } else {
                        binding.clHomeScreenNavigation.pmFirstTv.apply {
                            text = localization.saveAndExit
                            contentDescription = localization.accessibilitySave ?: ""
                            setOnClickListener { showSaveAndExitDialog() }
                            styleSaveAndExitButton(this)
                        }
                    }

                    // Only the manage screen shows the close button and the back-to-notice link;
                    // both detail screens hide them.
                    if (destination.id == R.id.managePreferencesScreen) {
                        closeButtonVisibility = if (ConsentManager.getConfiguration()?.uiConfig?.globalUiConfig?.closeDialogEnabledOnManager == true)
                            View.VISIBLE else View.INVISIBLE
                        binding.pmHsHeaderLayout.closeButton.visibility = closeButtonVisibility

                        binding.clHomeScreenNavigation.pmHsFirstNavLink.apply {
                            visibility = if (backToNoticeVisible) View.VISIBLE else View.INVISIBLE
                            applyText(localization.backToNotice)
                            contentDescription = localization.accessibilityBack ?: ""
                            applyDrawableStart(R.drawable.lr_privacy_manager_ic_arrow_left, 0)
                            // The link goes through onBackPressed, so the isBackFromManageEnabled
                            // rule also applies to it.
                            setOnClickListener { onBackPressed() }

                            val color =
                                ConsentManager.getUiConfig()?.paragraphFontColor
                            if (!color.isNullOrBlank()) {
                                DrawableCompat.setTint(
                                    DrawableCompat.wrap(compoundDrawables[0]),
                                    Color.parseColor(
                                        ConsentManager.getUiConfig()
                                            ?.navigationLinkFontColor
                                    )
                                )
                            }
                        }
                    } else {
                        binding.clHomeScreenNavigation.pmHsFirstNavLink.visibility = View.INVISIBLE
                        binding.pmHsHeaderLayout.closeButton.visibility = View.INVISIBLE
                    }
                }

                // Reuses the closeDialogEnabledOnManager flag. No constraint set is applied here,
                // so the bar keeps the layout of the previous destination.
                R.id.privacyInformationScreen -> {

                    closeButtonVisibility = if (ConsentManager.getConfiguration()?.uiConfig?.globalUiConfig?.closeDialogEnabledOnManager == true)
                        View.VISIBLE else View.INVISIBLE
                    binding.pmHsHeaderLayout.closeButton.visibility = closeButtonVisibility

                    binding.clHomeScreenNavigation.pmHsFirstNavLink.visibility = View.INVISIBLE

                    binding.clHomeScreenNavigation.pmHsSecondNavLink.apply {
                        applyText(localization.manageSettings)
                        contentDescription = localization.accessibilityCustomize ?: ""
                        applyDrawableStart(R.drawable.ic_35, 0)
                        setOnClickListener { navigateToManagePreferences() }
                        val color =
                            ConsentManager.getUiConfig()?.paragraphFontColor
                        if (!color.isNullOrBlank()) {
                            DrawableCompat.setTint(
                                DrawableCompat.wrap(compoundDrawables[0]),
                                Color.parseColor(
                                    ConsentManager.getUiConfig()
                                        ?.navigationLinkFontColor
                                )
                            )
                        }
                    }

                    if (preferencesVisible) {
                        binding.clHomeScreenNavigation.pmFirstTv.apply {
                            text = localization.denyAll
                            contentDescription = localization.accessibilityReject ?: ""
                            setOnClickListener { showDenyAllDialog() }
                            styleDenyButton(this)
                        }
                        binding.clHomeScreenNavigation.pmThirdTv.apply {
                            text = localization.saveAndExit
                            contentDescription = localization.accessibilitySave ?: ""
                            setOnClickListener { showSaveAndExitDialog() }
                            styleSaveAndExitButton(this)
                        }
                    } else {
                        binding.clHomeScreenNavigation.pmFirstTv.apply {
                            text = localization.saveAndExit
                            contentDescription = localization.accessibilitySave ?: ""
                            setOnClickListener { showSaveAndExitDialog() }
                            styleSaveAndExitButton(this)
                        }
                    }
                }

                else -> {
                    // Any other destination updates only the close button; the buttons keep the
                    // texts and handlers of the previous destination.
                    closeButtonVisibility = if (ConsentManager.getConfiguration()?.uiConfig?.globalUiConfig?.closeDialogEnabledOnManager == true)
                        View.VISIBLE else View.INVISIBLE
                    binding.pmHsHeaderLayout.closeButton.visibility = closeButtonVisibility
                }
            }
        }
    }

    /**
     * beginDelayedTransition is called before applyTo so the layout switch is animated instead of
     * jumping.
     */
    private fun applyConstraintSet(showRejectAllBtn: Boolean) {
        binding.clHomeScreenNavigation.root.also { layout ->
            TransitionManager.beginDelayedTransition(layout)
            if (showRejectAllBtn) {
                fullStateSet.applyTo(layout)
            } else {
                halfStateSet.applyTo(layout)
            }
        }
    }

    /**
     * Action ids come from the navigation graph; navigate throws if the action is not valid from
     * the current destination.
     */
    private fun navigateToManagePreferences() {
        navController?.navigate(R.id.action_hostScreen_to_managePreferencesScreen)
    }

    private fun navigateToPrivacyInformation() {
        navController?.navigate(R.id.action_startScreen_to_privacyInformationScreen)
    }

    private fun openManagePreferencesPage() {
        // Uses the same action as navigateToManagePreferences but passes page=1 as a destination
        // argument.
        val bundle = bundleOf("page" to 1)
        navController?.navigate(R.id.action_hostScreen_to_managePreferencesScreen, bundle)
    }

    private fun acceptAllAndExit() {
        // The screen code is read before finish, while the current destination is still available.
        val screenCode = getCurrentScreenCode()
        // The scope is a new one, not tied to the activity lifecycle, so finish does not cancel
        // the recording. Launching on Main from the main thread dispatches later, so finish runs
        // first and the record call starts afterwards.
        CoroutineScope(Dispatchers.Main).launch {
            ConsentManager.recordAcceptAllAndExit(screenCode)
        }
        finish()
    }

    private fun denyAllAndExit() {
        val screenCode = getCurrentScreenCode()
        CoroutineScope(Dispatchers.Main).launch {
            ConsentManager.recordDenyAllAndExit(screenCode)
        }
        finish()
    }

    private fun saveConsentAndExit() {
        // Builds a consent snapshot from ConsentManager's current getters; the country and
        // language codes go into a ConsentContext inside it.
        val context = ConsentContext(ConsentManager.getCountryCode(), ConsentManager.getLanguageCode())
        val consent = ConsentData(ConsentManager.getUuid(), ConsentManager.getTcString(), ConsentManager.getGppString(), ConsentManager.getTimestamp(), ConsentManager.getRegion(), context)

        // Purpose 1 is added to purposesAllowed only when purposeOneTreatment is true and
        // ConsentManager.hasPurpose(1) also returns true.
        if (ConsentManager.getConfiguration()?.consentDataConfig?.purposeOneTreatment == true) {
            if (ConsentManager.hasPurpose(1)) {
                consent.purposesAllowed.add(1)
            }
        }
        val screen = getCurrentScreenCode()
        CoroutineScope(Dispatchers.Main).launch {
            // The two exit flags are passed with whatever values the close button and dialogs left
            // in them.
            ConsentManager.saveConsentCoroutine(consent, screen, closeRequested, exitConfirmed)
        }
        finish()
    }

    override fun onBackPressed() {
        // Back takes the default path except on the notice screen, which always shows the back
        // dialog, and on the manage screen while back from manage is disabled. For example, on
        // purposeDetailsScreen the default handling pops back; with no controller the id is null
        // and the default path is taken too.
        val id = navController?.currentDestination?.id
        if (
            id != R.id.noticeScreen &&
            !(id == R.id.managePreferencesScreen && !isBackFromManageEnabled())
        ) {
            super.onBackPressed()
            return
        }
        showBackButtonDialog()
    }

    // 1 for the notice screen, 2 for every other screen
    private fun getCurrentScreenCode(): Int =
        if (navController?.currentDestination?.id == R.id.noticeScreen) 1 else 2

    // The screen is set up once both callbacks have delivered their data
    private fun observeCallbacks() {

        // Both lambdas capture these locals, so whichever callback arrives second triggers
        // initializeScreen. Any later callback with both values non-null runs it again.
        var configuration: Configuration? = null
        var localization: LangLocalization? = null

        ConsentCallbacks.addListener { loadedConfiguration: Configuration? ->
            configuration = loadedConfiguration
            if (configuration != null && localization != null) initializeScreen()
        }

        ConsentCallbacks.addResultListener { loadedLocalization: LangLocalization? ->
            localization = loadedLocalization
            if (configuration != null && localization != null) initializeScreen()
        }
    }

    /**
     * Picks the dark or normal palette from uiConfigTypes; the `!!` throws a NullPointerException
     * when the chosen palette is absent. Each null or empty color is replaced by a fixed default,
     * some depending on the mode. Each missing button falls back to ButtonConfig.DefaultButton for
     * that mode.
     */
    private fun buildUiConfig(isDarkMode: Boolean, uiConfigTypes: UiConfigTypes?): UiConfig {
        val config = (if (isDarkMode) uiConfigTypes?.darkMode else uiConfigTypes?.normalMode)!!
        val headerLogoUrl = if (isDarkMode)
            uiConfigTypes?.darkMode?.headerLogoUrl
        else
            uiConfigTypes?.normalMode?.headerLogoUrl

        return UiConfig(
            isDarkMode,
            if (config.backgroundColor.isNullOrEmpty()) (if (isDarkMode) "#000000" else "#ffffff") else config.backgroundColor,
            if (config.headerColor.isNullOrEmpty()) "#4a4949" else config.headerColor,
            if (config.tabTitleFontColor.isNullOrEmpty()) "#73c06b" else config.tabTitleFontColor,
            if (config.paragraphFontColor.isNullOrEmpty()) (if (isDarkMode) "#ffffff" else "#737373") else config.paragraphFontColor,
            if (config.accentFontColor.isNullOrEmpty()) "#ff8b00" else config.accentFontColor,
            if (config.navigationLinkFontColor.isNullOrEmpty()) "#ff8b00" else config.navigationLinkFontColor,
            config.acceptButton ?: ButtonConfig.DefaultButton.getAcceptButton(isDarkMode),
            config.saveAndExitButton ?: ButtonConfig.DefaultButton.getSaveAndExitButton(isDarkMode),
            config.denyButton ?: ButtonConfig.DefaultButton.getDenyButton(isDarkMode),
            config.manageSettingsBtn ?: ButtonConfig.DefaultButton.getManageSettingsButton(isDarkMode),
            if (headerLogoUrl.isNullOrEmpty()) "https://images.example/default-logo.png" else headerLogoUrl,
            "",
            if (config.secondaryBackgroundColor.isNullOrEmpty()) (if (isDarkMode) "#212121" else "#f5f5f5") else config.secondaryBackgroundColor
        )
    }

        /**
         * Runs once per initializeScreen call, after the destination listener has styled the
         * current buttons.
         */
        private fun applyVariables() {
            ConsentManager.getUiConfig()?.let { uiConfig ->
                if (uiConfig.headerColor.isLightColor()) {
                    binding.pmHsHeaderLayout.closeButton.setImageResource(R.drawable.lr_privacy_manager_ic_close_24px_dark)
                }

                if (ConsentManager.getConfiguration()?.uiConfig?.globalUiConfig?.headerShowLogo == true) {
                    binding.pmHsHeaderLayout.logo.visibility = View.VISIBLE
                    // The download runs on Dispatchers.IO, and await brings the bitmap back to the
                    // main thread for setImageBitmap. Any exception, such as a network or URL
                    // error, is rethrown by await and logged. A null headerLogoUrl yields a null
                    // bitmap, which clears the logo.
                    CoroutineScope(Dispatchers.Main).launch {
                        try {
                            val bitmap = CoroutineScope(Dispatchers.Main).async(Dispatchers.IO) {
                                uiConfig.headerLogoUrl?.let { downloadRemoteImage(it) }
                            }.await()
                            binding.pmHsHeaderLayout.logo.setImageBitmap(bitmap)
                        } catch (e: Exception) {
                            SdkLogger.log(this, "Error occurred while loading logo image. ${e.localizedMessage}")
                        }
                    }
                }

                binding.pmHsParentLayout.applyBackgroundColor(uiConfig.backgroundColor)
                binding.clHomeScreenNavigation.root.applyBackgroundColor(uiConfig.backgroundColor)
                binding.pmHsHeaderLayout.root.applyBackgroundColor(uiConfig.headerColor)
                binding.clHomeScreenNavigation.pmHsFirstNavLink.applyNavLinkColor(uiConfig.navigationLinkFontColor)
                binding.clHomeScreenNavigation.pmHsSecondNavLink.applyNavLinkColor(uiConfig.navigationLinkFontColor)

                // Color.parseColor throws IllegalArgumentException on an unparsable string, so a
                // bad header color is logged instead of crashing. Assigning systemUiVisibility
                // replaces all of its other flags with the light status bar flag.
                try {
                    uiConfig.headerColor?.let {
                        if (!it.isBlank()){
                            window?.statusBarColor = Color.parseColor(it)
                            window?.navigationBarColor = Color.parseColor(it)
                        }
                    }
                    if (uiConfig.headerColor.isLightColor()) {
                        window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    }
                } catch (e: IllegalArgumentException) {
                    SdkLogger.logError(this, "Status bar color error: $e")
                } catch (e: NullPointerException) {
                    SdkLogger.logError(this, "Status bar color null: $e")
                }

                binding.clHomeScreenNavigation.pmSecondTv.applyButtonTextColor(uiConfig.acceptButton?.textColor)
                styleAcceptButton(binding.clHomeScreenNavigation.pmSecondTv)

                binding.clHomeScreenNavigation.pmSecondTv.applySecondaryTextColor(uiConfig.acceptButton?.textColor)
                binding.clHomeScreenNavigation.pmThirdTv.applySecondaryTextColor(uiConfig.saveAndExitButton?.textColor)
                binding.clHomeScreenNavigation.pmFirstTv.applySecondaryTextColor(uiConfig.denyButton?.textColor)

                // A shadow is applied only when showShadow is set; otherwise the view keeps its
                // current appearance.
                uiConfig.acceptButton?.showShadow?.let { binding.clHomeScreenNavigation.pmSecondTv.applyShadow(it) }
                uiConfig.denyButton?.showShadow?.let { binding.clHomeScreenNavigation.pmFirstTv.applyShadow(it) }
                uiConfig.saveAndExitButton?.showShadow?.let { binding.clHomeScreenNavigation.pmThirdTv.applyShadow(it) }
            }

            // Nav links use the bold custom font and the three buttons use the semi-bold one; a
            // null font name is passed to applyFontName as is.
            ConsentManager.getConfiguration()?.uiConfig?.globalUiConfig?.run {
                binding.clHomeScreenNavigation.pmHsFirstNavLink.applyFontName(androidCustomFont?.androidBoldFontName)
                binding.clHomeScreenNavigation.pmHsSecondNavLink.applyFontName(androidCustomFont?.androidBoldFontName)
                binding.clHomeScreenNavigation.pmFirstTv.applyFontName(androidCustomFont?.androidSemiBoldFontName)
                binding.clHomeScreenNavigation.pmSecondTv.applyFontName(androidCustomFont?.androidSemiBoldFontName)
                binding.clHomeScreenNavigation.pmThirdTv.applyFontName(androidCustomFont?.androidSemiBoldFontName)
            }

            // The accept button's text is set only here, because the destination listener never
            // touches pmSecondTv's text.
            ConsentManager.getLocalization()?.let { loc ->
                binding.clHomeScreenNavigation.pmSecondTv.text = loc.acceptAll
                binding.clHomeScreenNavigation.pmSecondTv.contentDescription = loc.accessibilityAccept ?: ""
                binding.clHomeScreenNavigation.root.contentDescription = loc.accessibilityWindow ?: ""
                binding.pmHsHeaderLayout.closeButton.contentDescription = loc.accessibilityClose ?: ""
            }
        }

    private fun styleDenyButton(btn: TextView) {
        // Styling depends on the button background's current state being a GradientDrawable. If it
        // is not, gd is null and the color, stroke and radius changes are skipped, but the text
        // color below is still applied.
        val gd = btn.background.current as? GradientDrawable
        try {
            // Blank colors are skipped; a malformed color throws inside the try, which stops the
            // remaining background steps but still lets the text color be set after the catch.
            ConsentManager.getUiConfig()?.denyButton?.bgColor?.let { color ->
                if (!color.isBlank()) gd?.setColor(Color.parseColor(color))
            }
            // The stroke width is 1 pixel, since GradientDrawable.setStroke takes its width in
            // pixels.
            ConsentManager.getUiConfig()?.denyButton?.strokeColor?.let { stroke ->
                if (!stroke.isBlank()) gd?.setStroke(1, Color.parseColor(ConsentManager.getUiConfig()?.denyButton?.strokeColor))
            }
            gd?.cornerRadius = resources.getDimension(R.dimen.lr_privacy_manager_border_radius)
        } catch (e: IllegalArgumentException) {
            SdkLogger.logError(this, "Deny btn color error: $e")
        } catch (e: Exception){
            SdkLogger.logFailure(this, "Error occurred during setting deny button.")
        }
        btn.applyButtonTextColor(ConsentManager.getUiConfig()?.denyButton?.textColor)
    }

    private fun styleSaveAndExitButton(btn: TextView) {
        // Same steps as styleDenyButton, using the saveAndExitButton config.
        val gd = btn.background.current as? GradientDrawable
        try {
            ConsentManager.getUiConfig()?.saveAndExitButton?.bgColor?.let { color ->
                if (!color.isBlank()) gd?.setColor(Color.parseColor(color))
            }
            ConsentManager.getUiConfig()?.saveAndExitButton?.strokeColor?.let { stroke ->
                if (!stroke.isBlank()) gd?.setStroke(1, Color.parseColor(ConsentManager.getUiConfig()?.saveAndExitButton?.strokeColor))
            }
            gd?.cornerRadius = resources.getDimension(R.dimen.lr_privacy_manager_border_radius)
        } catch (e: IllegalArgumentException) {
            SdkLogger.logError(this, "Save and exit btn color error: $e")
        } catch (e: Exception){
            SdkLogger.logFailure(this, "Error occurred during setting save and exit button.")
        }
        btn.applyButtonTextColor(ConsentManager.getUiConfig()?.saveAndExitButton?.textColor)
    }

    private fun styleAcceptButton(btn: TextView) {
        // Same background steps for the accept button; its text color is applied separately in
        // applyVariables.
        val gd = btn.background.current as? GradientDrawable
        try {
            ConsentManager.getUiConfig()?.acceptButton?.bgColor?.let { color ->
                if (!color.isBlank()) gd?.setColor(Color.parseColor(color))
            }
            ConsentManager.getUiConfig()?.acceptButton?.strokeColor?.let { stroke ->
                if (!stroke.isBlank()) gd?.setStroke(1, Color.parseColor(ConsentManager.getUiConfig()?.acceptButton?.strokeColor))
            }
            gd?.cornerRadius = resources.getDimension(R.dimen.lr_privacy_manager_border_radius)
        } catch (e: IllegalArgumentException) {
            SdkLogger.logError(this, "Accept all btn color error: $e")
        } catch (e: Exception){
            SdkLogger.logFailure(this, "Error occurred during setting accept button.")
        }
    }

    private fun styleManageSettingsButton(btn: TextView) {
        // Same background steps using manageSettingsBtn, followed by a shadow that defaults to off
        // when unset.
        val gd = btn.background.current as? GradientDrawable
        try {
            ConsentManager.getUiConfig()?.manageSettingsBtn?.bgColor?.let { color ->
                if (!color.isBlank()) gd?.setColor(Color.parseColor(color))
            }
            ConsentManager.getUiConfig()?.manageSettingsBtn?.strokeColor?.let { stroke ->
                if (!stroke.isBlank()) gd?.setStroke(1, Color.parseColor(ConsentManager.getUiConfig()?.manageSettingsBtn?.strokeColor))
            }
            gd?.cornerRadius = resources.getDimension(R.dimen.lr_privacy_manager_border_radius)
        } catch (e: IllegalArgumentException) {
            SdkLogger.logError(this, "Save and exit btn color error: $e")
        } catch (e: Exception){
            SdkLogger.logFailure(this, "Error occurred during setting manage settings button.")
        }
        btn.applyShadow(ConsentManager.getUiConfig()?.manageSettingsBtn?.showShadow ?: false)
        btn.applyButtonTextColor(ConsentManager.getUiConfig()?.manageSettingsBtn?.textColor)
    }

    /**
     * Read by onBackPressed; the default of true lets back leave the manage screen normally.
     */
    fun isBackFromManageEnabled(): Boolean {
        return backFromManageEnabled
    }

    fun setBackFromManageEnabled(enabled: Boolean) {
        backFromManageEnabled = enabled
    }

    /**
     * Performs blocking network I/O, so it must be called off the main thread, as applyVariables
     * does through Dispatchers.IO. The use block closes the stream even when decoding throws.
     */
    private fun downloadRemoteImage(urlString: String): Bitmap {
        return URL(urlString).run {
            openStream().use {
                BitmapFactory.decodeStream(it)
            }
        }
    }

    /**
     * Runs on every destroy, including recreation after a configuration change, so
     * ConsentManager.release is called each time this activity instance goes away.
     */
    override fun onDestroy() {
        super.onDestroy()
        navController = null
        ConsentManager.release()
    }

    /**
     * Paired with onStop, so SdkSettings sees the activity as visible only between start and stop.
     */
    override fun onStart() {
        super.onStart()
        SdkSettings.activityIsVisible(true)
    }

    override fun onStop() {
        super.onStop()
        SdkSettings.activityIsVisible(false)
    }

    override fun onResult(success: Boolean, error: ConsentError?) {
    }
}
