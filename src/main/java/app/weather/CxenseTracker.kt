package app.weather

import h8.n_2
import io.piano.android.cxense.model.PageViewEvent

object CxenseTracker {

    fun configure() {
        // The same shared instance is fetched here and in trackPageView, so settings made here
        // apply to later page views.
        val configuration = n_2.k.a().d()
        configuration.j(CxenseConfig())
        configuration.b().b(true)
            .b(true)
            .i(true)
            .c(true)
            .j(true)
            .d(true)
            .a(true)
    }

    fun trackPageView(screen: String) {
        // The screen name is passed in two slots of the builder.
        PageViewEvent.Builder("YOUR_SITE_ID", null, screen, null, null, null, screen, null, null, null, null)
            .a().let {
                n_2.k.a().f(it)
            }
    }

    class CxenseConfig internal constructor() : h8.i_2 {
        override fun a(): String = ""

        override fun b(): String = "dev-team@company.example"

        override fun c(): String = "api&user&YOUR_API_KEY"
    }
}
