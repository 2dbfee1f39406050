package ui.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.colorResource
import androidx.core.view.WindowCompat
import nl.weerplaza.app.R

@Composable
fun Theme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    // The scheme is always light, whatever darkTheme says.
    val colorScheme = appLightColorScheme()

    val view = LocalView.current
    // Previews run in edit mode without a hosting Activity, so the cast below would fail there.
    if (!view.isInEditMode) {
        // Runs after every successful composition, keeping the window in step with the current
        // scheme.
        SideEffect {
            val window = (view.context as Activity).window
            // The status bar takes the primary theme colour, which is dark, so its icons are light.
            window.statusBarColor = colorScheme.primary.toArgb()
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = false
        }
    }

    MaterialTheme(
        colorScheme = colorScheme,
        content = content
    )
}

// Light scheme based on the app's theme colour; all other roles keep Material defaults
@Composable
private fun appLightColorScheme(): ColorScheme {
    val primary = colorResource(id = R.color.theme_color)

    return lightColorScheme(
        primary = primary,
        onPrimary = Color.White,
        onSecondary = Color.Black,
        onTertiary = AppColors.darkGray,
        background = AppColors.lightBlue,
        surface = Color.White,
        onSurface = Color.Black,
        outlineVariant = AppColors.lightGray,
    )
}
