/*
 * Keeps flash markers on the map, one per flash key, plus a single location marker. Flashes arrive
 * through the listener callback or in bulk through updateAll. Each marker stores its FlashItem as
 * data, so later calls can compare timestamps and recompute opacity. fadeOut is meant to be called
 * repeatedly: it dims each flash marker by age and removes it once fully faded. markersByKey and
 * the map's marker list are kept in step, and clear removes everything except the location marker.
 */
package app.map.weather

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import app.flash.FlashClock
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.jaldavia.app.model.FlashItem
import com.jaldavia.app.views.flash.MyFlashOverlay
import maps.MapController
import maps.MapMarker
import maps.MapMarkerOptions
import java.util.concurrent.ConcurrentHashMap
import nl.weerplaza.app.R

internal class FlashMarkers(context: Context, private val map: MapController) : MyFlashOverlay.FlashListener {
    /**
     * Lookup from flash key to its current marker, used to find and replace an older marker for
     * the same key.
     */
    private val markersByKey: ConcurrentHashMap<String, MapMarker> = ConcurrentHashMap()
    private var flashIcon: BitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_flash_bigger)
    private val locationBitmap: Bitmap? = toBitmap(ContextCompat.getDrawable(context, R.drawable.ic_location))
    private var locationMarker: MapMarker? = null

    /**
     * Returns the drawable's own bitmap when it already wraps one; otherwise it renders the
     * drawable once, at its intrinsic size, into a new ARGB_8888 bitmap. Null input yields null.
     */
    private fun toBitmap(drawable: Drawable?): Bitmap? {
        if (drawable == null) {
            return null
        }
        if (drawable is BitmapDrawable) {
            return drawable.bitmap
        }
        val bitmap: Bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth,
            drawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas: Canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }


    // Fades linearly from 1 to 0 over the three minutes after the flash
    private fun alphaFor(currentTime: Long, flashTime: Long): Float {
        val elapsed: Long = currentTime - flashTime
        // Example: 45 000 ms elapsed gives a ratio of 4, so alpha is 1 - 0.25 = 0.75. At 0 ms the
        // ratio is infinite and alpha is 1. Past 180 000 ms alpha drops below 0, which fadeOut
        // treats as gone.
        val ratio: Float = 180000f / elapsed
        return 1f - (1f / ratio)
    }

    override fun onFlashComplete(flash: FlashItem) {
        val marker: MapMarker? = markersByKey[flash.key]
        // Because before is strict, an equal timestamp keeps the existing marker, so a redelivered
        // flash is not redrawn.
        val current: FlashItem? = marker?.getData() as FlashItem?

        // If we don't have a marker, or it's older than this new marker, update the map
        if ((current == null) || current.timeStamp.before(flash.timeStamp)) {
            // The old marker is taken out of both the index and the map before the new one is
            // added, so a key never keeps pointing at a replaced marker.
            val removed: MapMarker? = markersByKey.remove(flash.key)
            if (removed != null) {
                removed.remove()
            }
            // Initial alpha reflects the flash's age on arrival, so a late-delivered flash starts
            // already partly faded.
            markersByKey[flash.key] =
                map.addMarker(
                    MapMarkerOptions().position(flash.latLng).anchor(0.5f, 0.5f).icon(flashIcon)
                        .alpha(alphaFor(FlashClock.getElapsedMillis(), flash.timeStamp.time)).data(flash)
                )
        }
    }

    /**
     * Each flash goes through the same newer-wins rule, so a list with several entries for one key
     * ends with the newest shown.
     */
    fun updateAll(flashes: List<FlashItem>) {
        for (flash in flashes) {
            onFlashComplete(flash)
        }
    }

    fun fadeOut() {
        val now: Long = FlashClock.getElapsedMillis()
        // Walks every marker on the map rather than markersByKey. Only markers carrying FlashItem
        // data are touched, so the location marker, added here without data, is left alone.
        for (marker in map.markers) {
            val flash: Any? = marker.getData()
            if (flash is FlashItem) {
                val alpha: Float = alphaFor(now, flash.timeStamp.time)
                marker.setAlpha(alpha)
                if (alpha <= 0.0f) {
                    marker.remove()
                    markersByKey.remove(flash.key)
                }
            }
        }
    }

    /**
     * Removes every map marker except the location marker, including markers not tracked in
     * markersByKey. The location marker keeps being moved by updateLocation.
     */
    fun clear() {
        markersByKey.clear()
        for (marker in map.markers) {
            if (marker == locationMarker) {
                continue
            }
            marker.remove()
        }
    }

    /**
     * Creates the location marker on the first call and only moves it afterwards; that first call
     * needs locationBitmap to be non-null.
     */
    fun updateLocation(location: LatLng) {
        if (locationMarker != null) {
            locationMarker!!.setPosition(location)
        } else {
            locationMarker =
                map.addMarker(MapMarkerOptions().position(location).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(locationBitmap!!)))
        }
    }
}
