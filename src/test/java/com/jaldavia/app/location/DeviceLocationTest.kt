/*
 * Robolectric tests that feed simulated GPS fixes into the app and check what follows. A fix
 * reaching the main screen becomes the saved current place. A fix reaching the registered
 * background updater runs the unique work "location_update_job" and sends the push subscriptions
 * again to the server held by StandInServerRule. A fix close to the last stored coordinates makes
 * NotificationWorker do nothing. deviceAt delivers each fix through the shadow LocationManager,
 * and until pumps the main looper while answers arrive.
 */
package com.jaldavia.app.location

import android.Manifest
import android.app.Application
import android.app.job.JobScheduler
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import app.weather.AlertSubscriber
import app.weather.CurrentLocationStore
import com.jaldavia.app.JaldaViaActivity
import com.jaldavia.app.location.notificationwork.NotificationWorker
import com.jaldavia.app.services.fcm.FCMMessagingService
import com.jaldavia.app.services.fcm.PushNotificationsService
import nl.weerplaza.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.JobQueue
import standin.StandInServerRule
import java.time.Duration
import java.util.concurrent.Executors

/** The device's position, set on its GPS (Robolectric's LocationManager, which the fused provider stand-in follows), becoming the app's current place. */
@RunWith(RobolectricTestRunner::class)
class DeviceLocationTest {
    /**
     * The rule's server answers the app's requests, and its subscriptions(id) call is how the
     * tests read what the app sent.
     */
    @get:Rule
    val standIn = StandInServerRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun grant() {
        // Granted before every test, since each test starts with a fresh application that holds no
        // permissions.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    private fun deviceAt(lat: Double, lon: Double) {
        val fix = Location(LocationManager.GPS_PROVIDER)
        fix.latitude = lat
        fix.longitude = lon
        // The fix is stamped with the current elapsed-realtime time, so it has an age of zero when
        // compared against SystemClock.
        fix.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        // simulateLocation passes the fix to listeners registered with the shadow LocationManager
        // and makes it the last known location.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(fix)
    }

    /** Lets the app run (its network answers come on the main thread) until [done], for at most 20 s. */
    private fun until(done: () -> Boolean) {
        // The deadline uses the wall clock because idleFor advances only Robolectric's clock,
        // which would not limit real time spent on other threads.
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The real sleep gives answers produced on other threads time to arrive before the
            // next idle, which idling alone would not wait for.
            Thread.sleep(20)
        }
        // Checked again after the loop, so a timeout fails the test instead of passing silently.
        assertTrue(done())
    }

    @Test
    fun aPositionOnTheMainScreenBecomesTheCurrentPlace() {
        // A region is stored first; without one, the main screen finishes and opens the region
        // choice, as RegionCheckerActivityTest shows.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.pref_key_region), "NL").commit()
        Robolectric.buildActivity(JaldaViaActivity::class.java).setup()
        deviceAt(51.05, 3.72)
        // getSavedLocation can return null until the lookup has finished, which is why the call is
        // null-safe.
        until { CurrentLocationStore.getSavedLocation(app)?.name == "Gent" }
        assertEquals("1000202", CurrentLocationStore.getSavedLocation(app).id)
    }

    @Test
    fun aBackgroundUpdateAfterAMoveSendsTheSubscriptionsAgain() {
        // Registering a token first gives the device a push_id, and the final check looks up
        // subscriptions by that id.
        Robolectric.buildService(FCMMessagingService::class.java).create().get().onNewToken("token-1")
        JobQueue.runAll()
        val id = PreferenceManager.getDefaultSharedPreferences(app).getString("push_id", null)
        // Subscribes to warnings for CURRENT_LOCATION, so the subscriptions sent after the move
        // are expected to name the new place's id.
        AlertSubscriber(app, "warning").addOrUpdate(JaldaViaLocation.CURRENT_LOCATION, false)
        // Starting from Amsterdam makes the Gent fix a move of far more than a kilometre.
        CurrentLocationStore(app).setSavedLocation(JaldaViaLocation("1000101", "Amsterdam", 52.37, 4.89, "NL", "NL-NH"))
        // The test WorkManager runs enqueued work synchronously, so the work started by
        // LocationUpdateService completes inside the test.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().build())

        LocationUpdateService.register(app)
        deviceAt(51.05, 3.72)
        // singleOrNull returns null until the unique work exists, so the wait keeps going instead
        // of throwing.
        until { WorkManager.getInstance(app).getWorkInfosForUniqueWork("location_update_job").get().singleOrNull()?.state == WorkInfo.State.SUCCEEDED }
        JobQueue.runAll()
        until { standIn.server.subscriptions(id) != null } // sent after the service's 5 s wait for more changes
        // The assertion message is the whole body that arrived, so a failure shows what was
        // actually sent.
        assertTrue(standIn.server.subscriptions(id), standIn.server.subscriptions(id).contains("\"1000202\""))
    }

    @Test
    fun theWorkerDoesNothingWhenTheDeviceHasNotMovedAKilometre() {
        val saved = app.getSharedPreferences("nl.weerplaza.app", Context.MODE_PRIVATE)
        // These are the last coordinates the worker compares a new fix against.
        saved.edit().putFloat("last_latitude", 51.05f).putFloat("last_longitude", 3.72f).commit()
        deviceAt(51.053, 3.72) // 330 m north
        // doWork runs on the test thread; the executor is only there because the builder requires
        // one.
        TestWorkerBuilder.from(app, NotificationWorker::class.java, Executors.newSingleThreadExecutor()).build().doWork()
        shadowOf(Looper.getMainLooper()).idle()
        // The stored latitude is unchanged, so the 330 m fix was not saved.
        assertEquals(51.05f, saved.getFloat("last_latitude", 0f))
        // No job for PushNotificationsService was scheduled either, so no subscription update is
        // on its way.
        assertTrue(app.getSystemService(JobScheduler::class.java).allPendingJobs.none { it.service.className == PushNotificationsService::class.java.name })
    }
}
