package com.jaldavia.app.appwidget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.weather.AlertSubscriber
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.jaldavia.app.api.volley.OkHttpStack
import com.jaldavia.app.location.JaldaViaLocation
import com.sun.net.httpserver.HttpServer
import nl.weerplaza.app.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.JobQueue
import standin.StandInServerRule
import java.net.InetSocketAddress
import java.net.URL
import java.text.SimpleDateFormat
import java.time.Clock
import java.time.Instant
import java.time.ZoneOffset
import java.util.Locale
import java.util.TimeZone

/** Home-screen widgets as the app widget manager calls their providers: weather, rain, lightning, and their configuration. */
@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    @get:Rule
    val standIn = StandInServerRule()

    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * Looked up anew on each use rather than held.
     */
    private val manager get() = AppWidgetManager.getInstance(app)
    private val widgets get() = shadowOf(manager)
    /**
     * The country code is in lower case here.
     */
    private val amsterdam = JaldaViaLocation("1000101", "Amsterdam", 52.37, 4.89, "nl", null)

    @Before
    fun setClock() {
        // a time with a storm near Amsterdam and none near Ischgl
        standIn.server.setClock(Clock.fixed(Instant.parse("2026-12-18T19:35:00Z"), ZoneOffset.UTC))
    }

    @Test
    fun aWeatherWidgetShowsItsPlacesTemperatureDayPartsAndName() {
        // The widget id, as a string, is the key for its place id in the updater's preferences.
        val id = widgets.createWidget(WeatherWidgetProvider3::class.java, R.layout.widget_current_weather)
        app.getSharedPreferences(WidgetUpdater.WIDGET_SHARED_PREFS, 0).edit().putString("$id", "1000101").commit()
        // the home screen tells the widget's size, and the provider draws it for its place
        manager.updateAppWidgetOptions(id, Bundle().apply {
            // The width and height the home screen reports, in dp.
            putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 320); putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 180)
        })
        // Waits until the provider has drawn the place's name, which comes only after its network
        // answer.
        settle { text(id, R.id.location_name) == "Amsterdam" }
        val data = get("/api.weatherfeed.example/v2/meteo/complete/1000101?lang=en")
        // The temperature is cut to a whole number, not rounded, so 7.8 gives "7°".
        assertEquals("${data["Obs"].asJsonObject["TTTT"].asDouble.toInt()}°", text(id, R.id.current_temp))
        val parts = data["Daypart"].asJsonArray.map { it.asJsonObject }
        assertEquals(parts.take(3).map { "${it["TTTT"].asDouble.toInt()}°" },
            listOf(R.id.temperature_big_1, R.id.temperature_big_2, R.id.temperature_big_3).map { text(id, it) })
        // The headers name the three day parts shown, starting from the fixed clock's evening.
        assertEquals(listOf("Evening", "Night", "Morning"), listOf(R.id.header1, R.id.header2, R.id.header3).map { text(id, it) })
    }

    @Test
    fun eachWeatherWidgetsAlarmStripOpensTheRainRadarForItsOwnPlace() {
        // Two widgets of the same provider, each with its own place.
        val (first, second) = widgets.createWidgets(WeatherWidgetProvider3::class.java, R.layout.widget_current_weather, 2).toList()
        app.getSharedPreferences(WidgetUpdater.WIDGET_SHARED_PREFS, 0).edit().putString("$first", "1000101").putString("$second", "1000202").commit()
        // Only the first widget gets an options change, and settle waits until both show their
        // names.
        manager.updateAppWidgetOptions(first, Bundle())
        settle { text(first, R.id.location_name) == "Amsterdam" && text(second, R.id.location_name) == "Gent" }
        // The first widget's alarm strip must open the rain radar for Amsterdam, not for the
        // second widget's place.
        widgets.getViewFor(first).findViewById<View>(R.id.widget_alarm).performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(listOf("com.jaldavia.app.SPLASH_ALARM", "Amsterdam"), listOf(opened.action, opened.getParcelableExtra<JaldaViaLocation>("location")!!.name))
    }

    @Test
    fun aWeatherWidgetWhosePlaceHasNoDayPartsStillShowsItsTemperature() {
        // a server whose forecasts come without day parts
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val body = get(ex.requestURI.toString()).apply { add("Daypart", JsonArray()) }.toString().toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) }
        }
        server.start()
        // Sends the app's HTTP stack to the local server. Request paths begin with the host name
        // as their first segment, as in get's paths, so each one can be passed to get unchanged.
        System.setProperty(OkHttpStack.HOSTS_PROPERTY, "http://127.0.0.1:${server.address.port}")
        val id = widgets.createWidget(WeatherWidgetProvider3::class.java, R.layout.widget_current_weather)
        app.getSharedPreferences(WidgetUpdater.WIDGET_SHARED_PREFS, 0).edit().putString("$id", "1000101").commit()
        manager.updateAppWidgetOptions(id, Bundle())
        val temp = "${get("/api.weatherfeed.example/v2/meteo/complete/1000101?lang=en")["Obs"].asJsonObject["TTTT"].asDouble.toInt()}°"
        settle { text(id, R.id.current_temp) == temp }
        // Stopping first means the check is on what was already drawn.
        server.stop(0)
        assertEquals(temp, text(id, R.id.current_temp))
    }

    @Test
    fun theRainWidgetShowsTheChartsTimes() {
        val id = widgets.createWidget(SplashWidgetProvider::class.java, R.layout.widget_splash)
        // Binds the rain widget with its provider and a size to lay its chart out in.
        widgets.addBoundWidget(id, AppWidgetProviderInfo().apply {
            provider = ComponentName(app, SplashWidgetProvider::class.java); minWidth = 500; minHeight = 220
        })
        // The rain widget keeps its place as Gson JSON in preferences named after its provider
        // class.
        app.getSharedPreferences(SplashWidgetProvider::class.java.name, 0).edit().putString("$id", Gson().toJson(amsterdam)).commit()
        // Runs the queued jobs that fetch the chart and draw the widget.
        JobQueue.runAll()
        // Each chart time is read as UTC and shown as HH:mm in the default time zone.
        val times = get("/api.weatherfeed.example/v2/splash/1000101/snowforecast?usehd=1&showmercator=1")["data"].asJsonArray
            .map { SimpleDateFormat("HH:mm").format(utc.parse(it.asJsonObject["dateTime"].asString)!!) }
        // The labels show the first, middle and last times; with 9 times these are indices 0, 4
        // and 8. The title shows the place.
        assertEquals(listOf(times.first(), times[times.size / 2], times.last(), "Amsterdam"),
            listOf(R.id.precip_time_first, R.id.precip_time_center, R.id.precip_time_last, R.id.button_title).map { text(id, it) })
    }

    @Test
    fun theLightningWidgetShowsDangerNearAStormAndSafetyFarFromIt() {
        // Two lightning widgets: Amsterdam, near the storm at the fixed time, and Ischgl, far from
        // it.
        val near = widgets.createWidget(FlashWidgetProvider::class.java, R.layout.widget_flash_safe)
        val far = widgets.createWidget(FlashWidgetProvider::class.java, R.layout.widget_flash_safe)
        val prefs = app.getSharedPreferences(FlashWidgetProvider::class.java.name, 0).edit()
        prefs.putString("$near", Gson().toJson(amsterdam))
        prefs.putString("$far", Gson().toJson(JaldaViaLocation("1000401", "Ischgl", 47.01, 10.29, "at", null))).commit()
        JobQueue.runAll()
        // The expected distance is the shortest from Amsterdam to any strike: Android's
        // distanceBetween in metres, divided by 1000 for km.
        val nearest = get("/api.forecast.example/v1/flash/live?timestamp=0")["data"].asJsonArray.map { it.asJsonObject }.minOf { s ->
            FloatArray(1).also { Location.distanceBetween(52.37, 4.89, s["lat"].asDouble, s["lon"].asDouble, it) }[0] / 1000
        }
        // The near widget states that distance to one decimal and turns red, while the far one
        // turns green.
        assertEquals(listOf("Amsterdam", String.format("Lightning at %.1f km", nearest), app.getColor(android.R.color.holo_red_dark)),
            listOf(text(near, R.id.location), text(near, R.id.alert_text), colour(near)))
        assertEquals(listOf("Ischgl", app.getColor(android.R.color.holo_green_dark)), listOf(text(far, R.id.location), colour(far)))
    }

    @Test
    fun configuringAWeatherWidgetStoresItsPlaceAndDrawsIt() {
        // Any free id works, since it is bound by hand below.
        val id = 7
        // The configure list offers the stored favourites, so Amsterdam is added first.
        AlertSubscriber(app, "my_locations").addOrUpdate(amsterdam, false)
        widgets.addBoundWidget(id, AppWidgetProviderInfo().apply { provider = ComponentName(app, WeatherWidgetProvider1::class.java) })
        // the system starts the configure activity for the new widget
        val activity = Robolectric.buildActivity(WidgetConfigurationActivity::class.java,
            Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<RecyclerView>(R.id.list)
        (0 until list.childCount).map { list.getChildAt(it) }.first { row -> texts(row).contains("Amsterdam") }.performClick()
        // Choosing the row must draw the widget, store its place id and finish with RESULT_OK.
        settle { text(id, R.id.location_name) == "Amsterdam" }
        assertEquals("1000101", app.getSharedPreferences(WidgetUpdater.WIDGET_SHARED_PREFS, 0).getString("$id", null))
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    private val utc = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

    private fun get(path: String) = JsonParser.parseString(URL(standIn.server.baseUrl() + path).readText()).asJsonObject

    /**
     * Null when the widget has no view yet or no such text view.
     */
    private fun text(id: Int, view: Int) = widgets.getViewFor(id)?.findViewById<TextView>(view)?.text?.toString()

    /**
     * All texts under a view, depth first.
     */
    private fun texts(v: View): List<String> = if (v is TextView) listOf(v.text.toString())
        else if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList()

    /** The widget's colour: red for danger, orange for warning, green for safe. */
    private fun colour(id: Int) = (widgets.getViewFor(id).background as ColorDrawable).color

    /** Runs the main looper (network answers) and queued jobs while the widgets' updates run, until [done]. */
    private fun settle(done: () -> Boolean) {
        // Polls for up to ten seconds, running the looper and the jobs each round. On timeout it
        // just returns, and the caller's assertions fail.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            JobQueue.runAll()
            Thread.sleep(20)
        }
    }
}
