/*
 * Fixed ARGB colors, all fully opaque, grouped as brand blues, status colors and light and dark
 * surface sets that the theme maps into Material color schemes.
 */
package com.elbelia.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Light-scheme primary; the dark scheme uses the lighter AppBlueDark instead.
 */
val AppBlue = Color(0xFF007BFF)

val AppBlueDark = Color(0xFF4DA3FF)

val AppBlueLight = Color(0xFFD6EAFF)

val AppBlueMid = Color(0xFF004999)

val StatusGreen = Color(0xFF4CAF50)

val StatusOrange = Color(0xFFFF9800)

val StatusOrangeDark = Color(0xFFFF6D00)

val StatusRed = Color(0xFFD32F2F)

val StatusRedLight = Color(0xFFFF6B6B)

val BackgroundLight = Color(0xFFF8F9FA)

val SurfaceLight = Color(0xFFFFFFFF)

val SurfaceVariantLight = Color(0xFFF5F5F5)

val OutlineLight = Color(0xFFE0E0E0)

val OnBackgroundLight = Color(0xFF1C1B1F)

val OnSurfaceLight = Color(0xFF1C1B1F)

val OnSurfaceVariantLight = Color(0xFF666666)

val BackgroundDark = Color(0xFF121212)

val SurfaceDark = Color(0xFF1E1E1E)

val SurfaceVariantDark = Color(0xFF2C2C2C)

val OutlineDark = Color(0xFF444444)

val OnBackgroundDark = Color(0xFFE2E2E2)

val OnSurfaceDark = Color(0xFFE2E2E2)

val OnSurfaceVariantDark = Color(0xFFAAAAAA)
