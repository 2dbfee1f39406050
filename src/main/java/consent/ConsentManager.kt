package consent

import android.app.Activity
import com.jaldavia.app.ads.Ads
import logging.Logger

/**
 * The app's consent: shows the consent form when the platform requires one and the privacy options on
 * request, and answers what the ad requests send from the stored TCF data. Each change of consent hands
 * the consent string to the ads.
 */
object ConsentManager {
    private val controller: ConsentController by lazy {
        ConsentControllerFactory.create().apply {
            addConsentListener(object : ConsentListener {
                override fun onConsentChanged(consented: Boolean, consentData: ConsentData) {
                    Ads.sendConsentString(consentData.getTcString())
                }
            })
        }
    }

    fun showConsentForm(activity: Activity) {
        controller.loadAndShowConsentFormIfRequired(activity, { error -> error?.let { Logger.error(it) } }, {})
    }

    fun showPrivacyOptions(activity: Activity) {
        controller.gatherConsent(activity, { error -> error?.let { Logger.error(it) } }, {})
    }

    fun getConsentString(): String? = controller.getConsentData().getTcString()

    fun hasPersonalizedAds(): Boolean = controller.getConsentData().hasRequiredPurposeConsents()

    fun hasNonPersonalizedAds(): Boolean = controller.getConsentData().hasPurposeOneConsent()
}
