package standin

import android.app.Service
import android.app.job.JobInfo
import android.app.job.JobWorkItem
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowJobScheduler
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The system's job scheduler, keeping the work queued for a job service (Robolectric's drops it) so that it runs as on a
 * device: [runAll] hands each item to its service, which once started stays running, on a worker thread.
 */
@Implements(className = "android.app.JobSchedulerImpl")
class JobQueue : ShadowJobScheduler.ShadowJobSchedulerImpl() {
    @Implementation
    override fun enqueue(job: JobInfo, work: JobWorkItem): Int {
        forThisApp()
        queued += job.service to work.intent
        return super.enqueue(job, work)
    }

    companion object {
        private val queued = CopyOnWriteArrayList<Pair<ComponentName, Intent>>()
        private val running = mutableMapOf<String, Service>()
        private var app: Any? = null

        /** A new application (the next test) starts with no work and no running services. */
        private fun forThisApp() {
            if (app === RuntimeEnvironment.getApplication()) return
            queued.clear()
            running.clear()
            app = RuntimeEnvironment.getApplication()
        }

        fun runAll() {
            forThisApp()
            while (queued.isNotEmpty()) {
                val (service, intent) = queued.removeAt(0)
                val job = running.getOrPut(service.className) {
                    @Suppress("UNCHECKED_CAST")
                    Robolectric.buildService(Class.forName(service.className) as Class<out Service>).create().get()
                }
                val worker = Thread { ReflectionHelpers.callInstanceMethod<Any>(job, "onHandleWork", ClassParameter.from(Intent::class.java, intent)) }
                worker.start()
                while (worker.isAlive) {
                    shadowOf(Looper.getMainLooper()).idle()
                    Thread.sleep(20)
                }
            }
        }
    }
}
