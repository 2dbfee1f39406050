package app.flash

import android.os.Handler
import android.os.Looper
import com.android.volley.VolleyError
import com.google.android.gms.maps.model.LatLng
import com.jaldavia.app.api.FlashRequest
import com.jaldavia.app.api.volley.GlobalRequestQueue
import com.jaldavia.app.model.FlashItem
import com.jaldavia.app.model.FlashResponse

/**
 * The live lightning feed of the map's visible area. It polls the flash server (FlashRequest) from
 * the first bounds it is given until clearFlashes: the first reply (cursor 0) brings the recent history and replaces
 * what is shown, each later one (cursor = the previous reply's update time) brings the new strikes
 * and is appended, every 10 s; a failure reports the connection lost, drops the cursor and retries
 * after 5 s. Only strikes inside the last bounds are passed on; each is stamped with its reply's
 * server time. Strikes older than three minutes are forgotten.
 */
class FlashFeed {
    private val handler = Handler(Looper.getMainLooper())
    private var appendCallback: ((List<FlashItem>) -> Unit)? = null
    private var replaceCallback: ((List<FlashItem>) -> Unit)? = null
    private var socketStateCallback: ((Boolean) -> Unit)? = null
    private var topLeft: LatLng? = null
    private var bottomRight: LatLng? = null
    private var lastUpdate = 0L
    private var connected: Boolean? = null
    private val flashes = ArrayList<FlashItem>()
    private val poll = Runnable { fetch() }

    fun setAppendCallback(callback: (List<FlashItem>) -> Unit) {
        appendCallback = callback
    }

    fun setReplaceCallback(callback: (List<FlashItem>) -> Unit) {
        replaceCallback = callback
    }

    fun setSocketStateCallback(callback: (Boolean) -> Unit) {
        socketStateCallback = callback
    }

    /**
     * The area to pass strikes of, by its top-left and bottom-right corners. The first bounds start
     * polling; with refresh the strikes already received are passed again for the new area.
     */
    fun updateBounds(topLeft: LatLng, bottomRight: LatLng, refresh: Boolean) {
        val started = this.topLeft != null
        this.topLeft = topLeft
        this.bottomRight = bottomRight
        if (!started) {
            schedule(0)
        } else if (refresh) {
            replaceCallback?.invoke(inBounds(flashes))
        }
    }

    /**
     * Forgets the strikes received and stops polling, dropping a request in flight; the next bounds
     * start it again, and its first reply brings the history again and replaces.
     */
    fun clearFlashes() {
        flashes.clear()
        lastUpdate = 0
        topLeft = null
        handler.removeCallbacks(poll)
        GlobalRequestQueue.get().cancelAll(this)
    }

    private fun schedule(delayMillis: Long) {
        handler.removeCallbacks(poll)
        handler.postDelayed(poll, delayMillis)
    }

    private fun fetch() {
        val request = FlashRequest(lastUpdate, { response -> onReply(response) }, { error -> onError(error) })
        request.tag = this
        GlobalRequestQueue.get().add(request)
    }

    private fun onReply(response: FlashResponse) {
        FlashClock.sync(response.update)
        setConnected(true)
        val received = (response.flashes ?: emptyList()).map { flash ->
            FlashItem().apply {
                latitude = flash.latitude
                longitude = flash.longitude
                overrideTime = response.update
            }
        }
        val replace = lastUpdate == 0L
        lastUpdate = response.update
        // Strikes are kept as long as their markers show: three minutes.
        flashes.removeAll { FlashClock.getElapsedMillis() - it.timeStamp.time > 180_000 }
        if (replace) {
            flashes.clear()
            flashes.addAll(received)
            replaceCallback?.invoke(inBounds(flashes))
        } else {
            flashes.addAll(received)
            appendCallback?.invoke(inBounds(received))
        }
        schedule(10_000)
    }

    private fun onError(error: VolleyError?) {
        lastUpdate = 0
        setConnected(false)
        schedule(5_000)
    }

    private fun setConnected(value: Boolean) {
        if (connected != value) {
            connected = value
            socketStateCallback?.invoke(value)
        }
    }

    private fun inBounds(items: List<FlashItem>): List<FlashItem> {
        val topLeft = topLeft ?: return items
        val bottomRight = bottomRight ?: return items
        return items.filter {
            it.latitude <= topLeft.latitude && it.latitude >= bottomRight.latitude &&
                it.longitude >= topLeft.longitude && it.longitude <= bottomRight.longitude
        }
    }
}
