/*
 * Adapts the Google consent manager to the controller interface and passes outcomes on to
 * registered listeners. In both flows, an error goes only to onError and no listener is notified.
 * When a flow succeeds, each listener gets the same consent data instance this controller was
 * built with.
 */
package consent

import android.app.Activity

internal class ConsentControllerImpl(
    private val consentData: ConsentData,
    private val googleConsentManager: GoogleConsentManager = GoogleConsentManager()
) : ConsentController {

    private val listeners = mutableListOf<ConsentListener>()

    /**
     * Listeners run in the order they were added. A listener added twice is called twice.
     */
    private fun notifyListeners(consented: Boolean = false) {
        listeners.forEach {
            it.onConsentChanged(consented, consentData)
        }
    }

    override fun loadAndShowConsentFormIfRequired(
        source: Activity,
        onError: (error: Exception?) -> Unit,
        onFormDismissed: () -> Unit
    ) {
        googleConsentManager.loadAndShowConsentFormIfRequired(source) {
            if (it != null) {
                onError(it)
                return@loadAndShowConsentFormIfRequired
            }

            onFormDismissed()
            // This flow reports consented as true whenever the form ends without error, whatever
            // the user chose.
            notifyListeners(true)
        }
    }

    override fun getConsentData(): ConsentData {
        return consentData
    }

    override fun addConsentListener(consentListener: ConsentListener) {
        listeners.add(consentListener)
    }

    override fun gatherConsent(
        source: Activity,
        onError: (error: Exception?) -> Unit,
        onFormDismissed: () -> Unit
    ) {
        googleConsentManager.gatherConsent(source, onError) {
            // gatherConsent must have run before this read, because it sets the consent
            // information that isConsentRequired checks. The value is captured before the privacy
            // form opens, so it reflects the status right after the update.
            val consented = googleConsentManager.isConsentRequired()

            googleConsentManager.showPrivacyOptionsForm(source) { formError ->
                if (formError != null) {
                    onError(formError)
                    return@showPrivacyOptionsForm
                }

                if (consented) {
                    onFormDismissed()
                }
                // Listeners are told false here whether or not consent was required.
                notifyListeners()
            }
        }
    }
}
