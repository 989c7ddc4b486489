/*
 * Draws the filled exit-to-app icon in the theme's error color, with a null content description so
 * it is treated as decorative.
 */
package com.elbelia.app.ui.components

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.runtime.Composable

@Composable
fun ExitIcon() {
    Icon(Icons.Default.ExitToApp, contentDescription = null, tint = MaterialTheme.colorScheme.error)
}
