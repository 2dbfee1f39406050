/*
 * A read-only view of stored consent choices, handed to listeners with each change.
 */
package consent

interface ConsentData {

    fun getConsentStatus(): ConsentStatus

    fun hasRequiredPurposeConsents(): Boolean

    fun hasPurposeOneConsent(): Boolean

    fun getTcString(): String?
}
