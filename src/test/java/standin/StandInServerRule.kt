package standin

import com.jaldavia.app.api.volley.OkHttpStack
import org.junit.rules.ExternalResource

/** Starts the weather servers' stand-in for a test, points the app at it, and stops it afterwards. */
class StandInServerRule : ExternalResource() {
    lateinit var server: WeatherServer

    override fun before() {
        server = WeatherServer.start(0)
        System.setProperty(OkHttpStack.HOSTS_PROPERTY, server.baseUrl())
    }

    override fun after() {
        System.clearProperty(OkHttpStack.HOSTS_PROPERTY)
        server.stop()
    }
}
