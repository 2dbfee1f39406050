/*
 * Shrinks the text size until the text fits on one line inside the padded width, recomputing on
 * every layout pass. The loop measures with a copy of the view's paint, stops at a minimum size,
 * then fires the optional listener and applies the size in pixels.
 */
package com.selmemex.mobilesdk.util

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView

class AutoFitTextView(context: Context, attrs: AttributeSet) : TextView(context, attrs) {

    private var notifyCallback: (() -> Unit)? = null
    private var minTextSize = 6 // in sp

    private fun autoFit() {
        val updatedText = this.text.toString()
        val additionalWidth = this.paddingRight + this.paddingLeft
        // Converts the sp minimum to pixels, e.g. 6sp at scaledDensity 2 gives 12px.
        val minTextSizePixels: Float = minTextSize * context.resources.displayMetrics.scaledDensity
        // Measuring with a copy leaves the view's own paint untouched.
        val paint = Paint(this.paint)
        // Remain -1 pixel to avoid multi line
        val availableWidth = this.width - additionalWidth - 1
        var currentMeasuredWidth : Float
        var currentSizePx = this.textSize
        // Shrinks one pixel per pass, because textSize is in pixels. Example:
        // 40px text measuring 320 in 299px of space steps down until it measures under 299.
        do {
            paint.textSize = currentSizePx
            currentMeasuredWidth  = paint.measureText(updatedText)
            if(availableWidth < currentMeasuredWidth) {
                if(minTextSizePixels < currentSizePx) {
                    currentSizePx--
                } else {
                    // Clamps to the minimum and stops even if the text still overflows.
                    currentSizePx = minTextSizePixels
                    break
                }
            }
        } while(availableWidth < currentMeasuredWidth)

        // Fires on every layout pass, before the new size is applied, whether or not it changed.
        notifyCallback?.invoke()

        setTextSize(TypedValue.COMPLEX_UNIT_PX, currentSizePx)
    }

    fun setTextSizePx(newSize : Float) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        this.autoFit()
    }


    fun setNotifyListener(listener: () -> Unit){
        this.notifyCallback = listener
    }

    companion object
}
