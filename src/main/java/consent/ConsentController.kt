/*
 * Declares the consent operations callers use: showing the consent form, gathering consent through
 * the privacy options form, reading consent data and registering listeners for the outcome.
 */
package consent

import android.app.Activity

interface ConsentController {
    fun loadAndShowConsentFormIfRequired(
        source: Activity,
        onError: (error: Exception?) -> Unit,
        onFormDismissed: () -> Unit
    )

    fun getConsentData(): ConsentData

    fun addConsentListener(consentListener: ConsentListener)

    fun gatherConsent(
        source: Activity,
        onError: (error: Exception?) -> Unit,
        onFormDismissed: () -> Unit
    )
}
