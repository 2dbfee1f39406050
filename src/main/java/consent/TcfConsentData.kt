/*
 * Derives consent status and consented purpose ids from the IAB TCF values kept in key-value
 * storage. Every query reads storage again through readPurposeConsents, which rejects malformed
 * purpose strings, so they count as absent.
 */
package consent

import parser.ConsentStringParser
import storage.KeyValueStorage

class TcfConsentData(private val keyValueStorage: KeyValueStorage) : ConsentData {
    companion object {
        private const val IAB_TCF_PURPOSE_CONSENTS = "IABTCF_PurposeConsents"
        private const val IAB_TCF_TC_STRING = "IABTCF_TCString"

        private val requiredPurposeIds = listOf(
            1, // Store and/or access information on a device
            3, // Create profiles for personalised advertising
            4 // Use profiles to select personalised advertising
        )
    }

    /**
     * Returns the stored string only when each character parses to 0 or 1. An empty string passes
     * unchanged, and a missing value stays null.
     */
    private fun readPurposeConsents(): String? {
        val storageValue = keyValueStorage.getString(IAB_TCF_PURPOSE_CONSENTS)
        if (storageValue != null) {
            for (character in storageValue) {
                val charNumberValue = ConsentStringParser.getCharValue(character)
                // A string with any character other than 0 or 1 is malformed and counts as not
                // stored.
                if (charNumberValue !in 0..1) {
                    return null
                }
            }
        }
        return storageValue
    }

    override fun getConsentStatus(): ConsentStatus {
        // A missing or malformed string gives UNKNOWN, while an empty one gives NO_CONSENT.
        val purposeString = readPurposeConsents() ?: return ConsentStatus.UNKNOWN

        return when {
            purposeString.isEmpty() -> ConsentStatus.NO_CONSENT
            // FULL needs at least eleven characters, all parsing to 1. Eleven such characters give
            // FULL, while ten give PARTIAL through the next branch.
            purposeString.length >= 11 && purposeString.all { ConsentStringParser.getCharValue(it) == 1 } -> ConsentStatus.FULL
            purposeString.any { ConsentStringParser.getCharValue(it) == 1 } -> ConsentStatus.PARTIAL
            else -> ConsentStatus.NO_CONSENT
        }
    }

    override fun hasRequiredPurposeConsents(): Boolean {
        return getConsentedPurposes().containsAll(requiredPurposeIds)
    }

    override fun hasPurposeOneConsent(): Boolean {
        // True only when purpose 1 is consented but not all of 1, 3 and 4. For characters parsing
        // to 1,0,1,0 the set is {1, 3}, so this returns true. With 1,0,1,1 the set is {1, 3, 4},
        // so it returns false.
        return !getConsentedPurposes().containsAll(requiredPurposeIds) &&
            getConsentedPurposes().contains(1)
    }

    override fun getTcString(): String? {
        return keyValueStorage.getString(IAB_TCF_TC_STRING)
    }

    /**
     * Returns an empty set when the string is missing, malformed or has no consented characters.
     */
    fun getConsentedPurposes(): Set<Int> {
        val consentedPurposes = mutableSetOf<Int>()

        // Purpose ids are the 1-based positions of the consented characters
        readPurposeConsents()?.forEachIndexed { index, char ->
            if (ConsentStringParser.getCharValue(char) == 1) {
                // For characters parsing to 0,1,1,0 this adds 2 and 3.
                consentedPurposes.add(index + 1)
            }
        }

        return consentedPurposes
    }
}
