/*
 * Sets up the Cxense SDK's credentials and consent flags and pushes one page view event per screen
 * name. configure and trackPageView both work on the SDK singleton's configuration.
 */
package app.weather

import io.piano.android.cxense.CredentialsProvider
import io.piano.android.cxense.CxenseSdk
import io.piano.android.cxense.model.PageViewEvent

object CxenseTracker {

    fun configure() {
        val configuration = CxenseSdk.getInstance().configuration
        configuration.setCredentialsProvider(CxenseConfig())
        configuration.consentSettings.consentRequired(true)
            .consentRequired(true)
            .pvAllowed(true)
            .recsAllowed(true)
            .segmentAllowed(true)
            .deviceAllowed(true)
            .adAllowed(true)
    }

    fun trackPageView(screen: String) {
        // The screen name is passed in two places in the builder, and the event is built and
        // pushed right away.
        PageViewEvent.Builder("YOUR_SITE_ID", null, screen, null, null, null, screen, null, null, null, null)
            .build().let {
                CxenseSdk.getInstance().pushEvents(it)
            }
    }

    /**
     * Supplies the fixed credentials that configure installs on the SDK.
     */
    class CxenseConfig internal constructor() : CredentialsProvider {
        override fun getDmpPushPersistentId(): String = ""

        override fun getUsername(): String = "dev-team@company.example"

        override fun getApiKey(): String = "api&user&YOUR_API_KEY"
    }
}
