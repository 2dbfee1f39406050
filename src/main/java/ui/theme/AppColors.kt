/*
 * Opaque colour constants shared by the theme, which uses lightBlue as background, darkGray as
 * onTertiary and lightGray as outlineVariant.
 */
package ui.theme

import androidx.compose.ui.graphics.Color

object AppColors {
    /**
     * Each literal is 0xAARRGGBB with alpha FF, so every colour is fully opaque.
     */
    val red = Color(0xFFED2329)
    val orange = Color(0xFFFFAD00)
    val yellow = Color(0xFFF8CC15)
    val green = Color(0xFF5DA323)
    val lightBlue = Color(0xFFECF9FF)
    val gray = Color(0xFF757575)
    val darkGray = Color(0xFF3E3E3E)
    val lightGray = Color(0xFFE2E2E2)
    val darkBlue = Color(0xFF294479)
    val nearBlack = Color(0xFF111111)
    val brightGreen = Color(0xFF00EE00)
}
