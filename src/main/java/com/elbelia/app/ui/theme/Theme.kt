/*
 * Defines the app's Material 3 theme: two color schemes built from the shared palette, and a
 * composable that picks one by a dark-mode flag and wraps content with it and the shared
 * typography.
 */
package com.elbelia.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Only the listed roles are set; every other role keeps darkColorScheme's default.
 */
private val DarkColorScheme = darkColorScheme(
    primary = AppBlueDark,
    onPrimary = Color(0xFF003366),
    primaryContainer = AppBlueMid,
    onPrimaryContainer = AppBlueLight,
    background = BackgroundDark,
    onBackground = OnBackgroundDark,
    surface = SurfaceDark,
    onSurface = OnSurfaceDark,
    surfaceVariant = SurfaceVariantDark,
    onSurfaceVariant = OnSurfaceVariantDark,
    error = StatusRedLight,
    onError = Color(0xFF680000),
    outline = OutlineDark
)

/**
 * Overrides the same roles as the dark scheme, so switching modes changes only colors, never which
 * roles are customized.
 */
private val LightColorScheme = lightColorScheme(
    primary = AppBlue,
    onPrimary = Color.White,
    primaryContainer = AppBlueLight,
    onPrimaryContainer = Color(0xFF001D36),
    background = BackgroundLight,
    onBackground = OnBackgroundLight,
    surface = SurfaceLight,
    onSurface = OnSurfaceLight,
    surfaceVariant = SurfaceVariantLight,
    onSurfaceVariant = OnSurfaceVariantLight,
    error = StatusRed,
    onError = Color.White,
    outline = OutlineLight
)

/**
 * darkTheme defaults to the system setting, so callers pass it only to force one mode.
 */
@Composable
fun ElbeLiaTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme,
        typography = Typography,
        content = content
    )
}
