/*
 * Draws a short animated burst for each queued flash over other content and tells a listener about
 * each flash once its animation passes the halfway point. Callers queue FlashInfo entries with
 * addFlashes, which starts a redraw. onDraw works out each entry's age from its startTime, draws
 * rings and the icon, and keeps invalidating until every entry is older than 500 ms and removed.
 * Positions are stored relative and shifted by displayTranslation at draw time, so panning only
 * needs that field changed.
 */
package com.jaldavia.app.views.flash

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.jaldavia.app.model.FlashItem
import nl.weerplaza.app.R

class MyFlashOverlay @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0) : View(context, attrs, defStyle) {

    interface FlashListener {
        fun onFlashComplete(flash: FlashItem)
    }

    companion object

    /**
     * displayLocation is added to displayTranslation in onDraw, and completed stops the same flash
     * from being reported on more than one frame.
     */
    data class FlashInfo(
        val displayLocation: Point, // relative
        val flash: FlashItem,
        var startTime: Long,
    ) {
        var completed = false
    }

    private val flashes: MutableList<FlashInfo> = ArrayList()
    private val paint: Paint = Paint()
    private val icon: Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_flash_bigger)
    /**
     * This is twice the dimension value, and the outer ring grows to double it again, so at full
     * size its radius is four times the dimension.
     */
    private val strikeRadius = resources.getDimensionPixelSize(R.dimen.flash_strike_radius) * 2
    var displayTranslation: Point = Point(0, 0)
    var listener: FlashListener? = null

    init {
        paint.color = Color.WHITE
        paint.strokeWidth = resources.getDimensionPixelSize(R.dimen.flash_range_stroke_width).toFloat()
        paint.style = Paint.Style.STROKE
    }

    fun addFlashes(flashes: List<FlashInfo>) {
        this.flashes.addAll(flashes)
        invalidate()
    }

    fun clearFlashes() {
        flashes.clear()
    }

    /**
     * Reports each queued flash to the listener and empties the list; with no listener set, the
     * flashes are just dropped.
     */
    fun dispatchFlashes() {
        val iterator = flashes.iterator()
        while (iterator.hasNext()) {
            val flash = iterator.next().flash
            if (listener != null) {
                listener!!.onFlashComplete(flash)
            }
            iterator.remove()
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (flashes.isEmpty()) {
            return
        }
        val currentTime = System.currentTimeMillis()
        val iterator = flashes.iterator()
        while (iterator.hasNext()) {
            val flashInfo = iterator.next()
            val timeSinceFlash = currentTime - flashInfo.startTime
            // Age in units of 250 ms: 125 ms gives 0.5 and 375 ms gives 1.5, while a startTime in
            // the future gives 0.
            var flashRingRatio = if (timeSinceFlash > 0) timeSinceFlash / 250f else 0f
            val x = flashInfo.displayLocation.x + displayTranslation.x
            val y = flashInfo.displayLocation.y + displayTranslation.y
            // Entries older than 500 ms are removed without being drawn.
            if (flashRingRatio > 2) {
                iterator.remove()
                continue
            } else if (flashRingRatio > 1) {
                // TODO: move elsewhere
                if (listener != null && !flashInfo.completed) {
                    // This runs on every frame between 250 and 500 ms; only the first reports the
                    // flash.
                    flashInfo.completed = true
                    listener!!.onFlashComplete(flashInfo.flash)
                }
                // increase invisibility
                flashRingRatio = 1 - (flashRingRatio - 1)
            } else {
                // While the burst grows, at 125 ms (ratio 0.5) the outer ring has radius
                // strikeRadius and the inner ring half of that.
                canvas.drawCircle(
                    x.toFloat(),
                    y.toFloat(),
                    strikeRadius * 2 * flashRingRatio,
                    paint
                )
                canvas.drawCircle(
                    x.toFloat(),
                    y.toFloat(),
                    (flashRingRatio * strikeRadius).toFloat(),
                    paint
                )
            }
            // Between 250 and 500 ms only the icon is drawn, with its ratio mirrored back down, so
            // at 375 ms 1.5 becomes 0.5 and iconRadius is 1.5 times strikeRadius; at ratio 0 the
            // icon is skipped.
            if (flashRingRatio > 0) {
                val iconRadius = (strikeRadius * (1 + flashRingRatio)).toInt()
                icon?.setBounds(
                    x - iconRadius,
                    y - iconRadius,
                    x + iconRadius,
                    y + iconRadius
                )
                icon?.draw(canvas)
            }
        }
        // Asks for the next frame while any entry remains, which keeps the animation going.
        if (flashes.size > 0) {
            invalidate()
        }
    }


}
