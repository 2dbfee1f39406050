/*
 * Robolectric tests that feed new tokens and data messages into FCMMessagingService and check what
 * follows. They cover the registration sent to the server behind StandInServerRule, and the
 * notifications posted with their channel, sound and tap intent. They also check the time window
 * carried by a subscription update. push builds a RemoteMessage from key pairs and delivers it to
 * a new service. It then runs the jobs waiting in JobQueue and advances the main looper 3 s.
 * JobQueue.runAll must follow each call that queues work, or nothing reaches the server or the
 * notification manager.
 */
package com.jaldavia.app.services.fcm

import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import app.weather.AlertSubscriber
import com.google.firebase.messaging.RemoteMessage
import com.jaldavia.app.JaldaViaActivity
import com.jaldavia.app.location.JaldaViaLocation
import com.jaldavia.app.model.Flash
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import standin.JobQueue
import standin.StandInServerRule
import java.time.Duration
import java.util.Date
import java.util.TimeZone

/** Push messages as the device delivers them: registration with the push server, and the notifications of the alerts. */
@RunWith(RobolectricTestRunner::class)
class PushNotificationsTest {
    @get:Rule
    val standIn = StandInServerRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Posted notifications are read through its shadow, and their channels are read from the
     * manager itself.
     */
    private val manager = app.getSystemService(NotificationManager::class.java)

    @Test
    fun aNewTokenRegistersWithThePushServerAndStoresTheIdItReturns() {
        Robolectric.buildService(FCMMessagingService::class.java).create().get().onNewToken("token-1")
        // Runs the registration job that the token queued; only after it has run is push_id
        // written to the preferences.
        JobQueue.runAll()
        val id = PreferenceManager.getDefaultSharedPreferences(app).getString("push_id", null)
        // devices() is keyed by that id, so a missing or wrong id fails on the !! before the token
        // check.
        assertTrue(standIn.server.devices()[id]!!.contains("\"token-1\""))
    }

    @Test
    fun aLightningMessageForASubscribedPlaceOpensTheLightningMapWithTheStrike() {
        // The place with geoid 1000202 is subscribed for flash alerts before the message naming it
        // arrives.
        AlertSubscriber(app, "flash").addOrUpdate(JaldaViaLocation("1000202", "Gent", 51.05, 3.72, "BE", null), false)
        // flashLocation travels as a JSON string, because every value in a data message is a
        // string.
        push("type" to "flash", "geoid" to "1000202", "range" to "2", "flashLocation" to """{"lat":51.06,"lon":3.74}""")
        val posted = shadowOf(manager).allNotifications.single()
        assertEquals("flash", posted.channelId)
        // savedIntent is the Intent wrapped by the PendingIntent, so the checks below see where a
        // tap on the notification leads.
        val opens = shadowOf(posted.contentIntent).savedIntent
        // Resolving through the package manager checks which activity the intent actually reaches,
        // whether or not it names a component.
        assertEquals(JaldaViaActivity::class.java.name, app.packageManager.resolveActivity(opens, 0)!!.activityInfo.name)
        assertEquals("com.jaldavia.app.FLASH_ALARM", opens.action)
        // The delta is 0.0: the strike's latitude must come through the Serializable extra
        // exactly.
        assertEquals(51.06, (opens.getSerializableExtra("flash_location") as Flash).latitude, 0.0)
    }

    @Test
    fun aMessageThatAsksForSoundGetsIt() {
        push("type" to "message", "message" to "Storm tonight", "sound" to "true")
        shadowOf(manager).allNotifications.single()
        // Sound is checked on the channel, because from Android 8 a notification's sound is a
        // setting of its channel.
        assertNotNull(manager.getNotificationChannel("message").sound)
    }

    @Test
    fun aSecondMessageDoesNotPostTheFirstAgain() {
        push("type" to "message", "message" to "Storm tonight")
        // With the first notification cancelled, any repost of it by the second push would show up
        // as an extra entry.
        manager.cancelAll() // seen and swiped away
        AlertSubscriber(app, "flash").addOrUpdate(JaldaViaLocation("1000202", "Gent", 51.05, 3.72, "BE", null), false)
        push("type" to "flash", "geoid" to "1000202", "range" to "4")
        assertEquals(listOf("flash"), shadowOf(manager).allNotifications.map { it.channelId })
    }

    @Test
    fun aMessageThatAsksForSoundGetsItAfterOneWithout() {
        push("type" to "message", "message" to "Storm tonight")
        push("type" to "message", "message" to "Hail", "sound" to "true")
        // The app cannot change a channel's sound after creating it, so the check reads whichever
        // channel the Hail notification was posted on.
        assertNotNull(manager.getNotificationChannel(shadowOf(manager).allNotifications.single().channelId).sound)
    }

    @Test
    fun aNotificationQueuedByAnEarlierServiceIsStillPosted() {
        AlertSubscriber(app, "flash").addOrUpdate(JaldaViaLocation("1000202", "Gent", 51.05, 3.72, "BE", null), false)
        for (data in listOf(mapOf("type" to "message", "message" to "Storm tonight"), mapOf("type" to "flash", "geoid" to "1000202", "range" to "4"))) {
            // each push within the 2 s wait, each in a new instance of the service
            val service = Robolectric.buildService(PushNotificationsService::class.java).create().get()
            val intent = Intent("com.jaldavia.app.NOTIFY").apply { data.forEach { (k, v) -> putExtra(k, v) } }
            // onHandleWork cannot be called directly from here, so reflection runs it on each new
            // instance, skipping any queue.
            ReflectionHelpers.callInstanceMethod<Any>(service, "onHandleWork", ClassParameter.from(Intent::class.java, intent))
        }
        // Three seconds cover the 2 s wait, so work queued by the first instance, which is no
        // longer used, gets its chance to post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(2, shadowOf(manager).allNotifications.size)
    }

    @Test
    fun theSubscriptionsWindowIsSevenToElevenLocalTimeOutsideSummerTime() {
        // The default zone applies to the whole process, so it is restored in finally for the
        // tests that follow.
        val saved = TimeZone.getDefault()
        // of these two, one is outside its summer time now
        val zone = listOf("Europe/Amsterdam", "Australia/Sydney").map { TimeZone.getTimeZone(it) }.first { !it.inDaylightTime(Date()) }
        TimeZone.setDefault(zone)
        try {
            Robolectric.buildService(FCMMessagingService::class.java).create().get().onNewToken("token-1")
            JobQueue.runAll()
            val id = PreferenceManager.getDefaultSharedPreferences(app).getString("push_id", null)
            AlertSubscriber(app, "flash").addOrUpdate(JaldaViaLocation("1000202", "Gent", 51.05, 3.72, "BE", null), false)
            // Asks for a subscription update; runAll runs it, and the loop then waits until the
            // body has reached the server.
            PushNotificationsService.requestSubscriptionUpdate(app)
            JobQueue.runAll()
            val end = System.currentTimeMillis() + 20_000
            while (standIn.server.subscriptions(id) == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20)
            }
            // The zone's standard offset from UTC in whole hours, for example 1 for Amsterdam and
            // 10 for Sydney.
            val hours = zone.rawOffset / 3_600_000
            // Expects the local 07:00–23:00 window expressed in UTC. For Amsterdam, (7-1+24)%24 =
            // 6 and (23-1+24)%24 = 22 give 06:00 and 22:00. For Sydney, 21:00 and 13:00. The added
            // 24 keeps the value non-negative before the modulo.
            assertTrue(standIn.server.subscriptions(id), standIn.server.subscriptions(id).contains(
                String.format("\"windowstart\":\"%02d:00\",\"windowend\":\"%02d:00\"", (7 - hours + 24) % 24, (23 - hours + 24) % 24)))
        } finally {
            TimeZone.setDefault(saved)
        }
    }

    /** A data message reaches the app's messaging service; the work it queues runs and its notifications are posted. */
    private fun push(vararg data: Pair<String, String>) {
        // Each message goes to a new service instance, as it would on a device.
        Robolectric.buildService(FCMMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("test@fcm.googleapis.com").setData(mapOf(*data)).build())
        JobQueue.runAll()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
    }
}
