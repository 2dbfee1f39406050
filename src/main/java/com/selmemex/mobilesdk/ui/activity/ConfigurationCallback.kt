/*
 * Handles the configuration result for the home screen. On success it stores the configuration, a
 * UI config built from it and a topics repository in ConsentManager, saves them, and applies
 * visibility flags to the screen. On failure it only logs. The shared readyToInit flag decides
 * whether screen setup starts here, and configurationReceived records that a configuration
 * arrived.
 */
package com.selmemex.mobilesdk.ui.activity

import com.selmemex.mobilesdk.model.configuration.Configuration
import sdk.ConfigSource
import sdk.ConsentManager
import sdk.ConsentResult
import logging.SdkLogger
import kotlin.jvm.internal.Ref
import callback.ConfigurationListener
import topics.TopicsRepository

class ConfigurationCallback(
    private val configurationReceived: Ref.BooleanRef,
    private val screen: ParentHomeScreen,
    private val readyToInit: Ref.BooleanRef,
) : ConfigurationListener {

    override fun onConfiguration(
        configuration: Configuration?,
        error: ConsentResult?
    ) {
        if (configuration != null) {
            configurationReceived.element = true
            ConsentManager.config(ConfigSource.load())
            ConsentManager.configuration(configuration)
            ConsentManager.uiConfig(screen.buildUiConfig(screen.darkMode, configuration.uiConfig))
            ConsentManager.topics(TopicsRepository.create(ConsentManager.currentData(), configuration))
            ConsentManager.saveConfiguration()
            // Each visibility flag that is missing at any level of the chain defaults to visible
            // (true).
            screen.setRejectAllVisible(
                configuration.uiConfig?.globalUiConfig?.rejectAllFirstLayerVisibility ?: true
            )
            screen.setPreferencesVisible(
                configuration.uiConfig?.globalUiConfig?.rejectAllSecondLayerVisibility ?: true
            )
            screen.setBackToNoticeVisible(
                configuration.uiConfig?.globalUiConfig?.backToNoticeVisibility ?: true
            )

            // Only an explicit false disables going back from the manage view. Null or true leaves
            // it unchanged.
            if (configuration.displayNotice == false) {
                screen.setBackFromManageEnabled(false)
            }
            // Setup runs here only if readyToInit is already set. Otherwise nothing starts from
            // this callback.
            if (readyToInit.element) {
                screen.initializeScreen()
            }
        } else {
            SdkLogger.error(this, "Get configuration error: $error")
        }
    }
}
