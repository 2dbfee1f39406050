/*
 * Receives the consent flag and the consent data after a consent flow succeeds.
 */
package consent

interface ConsentListener {
    fun onConsentChanged(consented: Boolean, consentData: ConsentData)
}
