/*
 * Consent levels derived from stored purpose consents, each with a text value returned by
 * getValue.
 */
package consent

enum class ConsentStatus(private val value: String) {
    FULL("full"),
    PARTIAL("partial"),
    NO_CONSENT("no consent"),
    UNKNOWN("unknown");

    fun getValue() = value
}
