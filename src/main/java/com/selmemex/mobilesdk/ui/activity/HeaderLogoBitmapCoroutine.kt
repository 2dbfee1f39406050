/*
 * Downloads the header logo through the screen when the UI config has a logo URL, and returns null
 * when it has none.
 */
package com.selmemex.mobilesdk.ui.activity

import android.graphics.Bitmap
import com.selmemex.mobilesdk.model.configuration.UiConfig

class HeaderLogoBitmapCoroutine(
    private val config: UiConfig,
    private val screen: ParentHomeScreen,
) {
    operator fun invoke(): Bitmap? = config.headerLogoUrl?.let { url ->
        screen.downloadBitmapOf(url)
    }
}
