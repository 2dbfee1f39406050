package app.consent

import consent.ConsentDataFactory

/** The user's consent choice as the analytics report it: from the TCF consent platform (the new version) or not, and its status. */
object ConsentOptions {
    fun isNewVersion(): Boolean = ConsentDataFactory.create().getTcString() != null

    fun chosenOption(): String = ConsentDataFactory.create().getConsentStatus().getValue()
}
