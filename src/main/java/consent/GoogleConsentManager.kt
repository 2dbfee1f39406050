/*
 * Wraps the User Messaging Platform SDK calls and turns their FormError results into plain
 * Exceptions built from the error code and message. gatherConsent fetches the consent information
 * and requests an update. isConsentRequired reads that stored information, so calling it before
 * gatherConsent throws on the uninitialized lateinit property.
 */
package consent

import android.app.Activity
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

internal class GoogleConsentManager {
    private lateinit var consentInformation: ConsentInformation

    fun isConsentRequired(): Boolean {
        return consentInformation.consentStatus == ConsentInformation.ConsentStatus.REQUIRED
    }

    fun showPrivacyOptionsForm(
        source: Activity,
        onConsentFormDismissed: (formErrorException: Exception?) -> Unit
    ) {
        UserMessagingPlatform.showPrivacyOptionsForm(
            source
        ) { formError: FormError? ->
            val exception = if (formError != null) {
                // A null formError means the form closed without failure, so the callback then
                // receives null.
                Exception("${formError.errorCode} ${formError.message}")
            } else null
            onConsentFormDismissed(exception)
        }
    }

    fun gatherConsent(
        source: Activity,
        onError: (error: Exception?) -> Unit,
        onSuccess: () -> Unit
    ) {
        val requestParameters = ConsentRequestParameters.Builder()
            .build()
        // The information is replaced on every call, so isConsentRequired reflects the most recent
        // request.
        consentInformation =
            UserMessagingPlatform.getConsentInformation(source)

        // onSuccess runs once the update completes. The failure lambda converts the FormError the
        // same way the form callbacks do.
        consentInformation.requestConsentInfoUpdate(
            source,
            requestParameters,
            { onSuccess() },
            { requestConsentError: FormError ->
                onError(Exception("${requestConsentError.errorCode} ${requestConsentError.message}"))
            }
        )
    }

    fun loadAndShowConsentFormIfRequired(
        source: Activity,
        onConsentFormDismissed: (formErrorException: Exception?) -> Unit
    ) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
            source
        ) { formError: FormError? ->
            val exception = if (formError != null) {
                Exception("${formError.errorCode} ${formError.message}")
            } else null
            onConsentFormDismissed(exception)
        }
    }
}
