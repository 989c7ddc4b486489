/*
 * Draws the filled settings gear, tinted with the theme's onSurface color.
 */
package com.elbelia.app.ui.components

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable

@Composable
fun MenuIcon() {
    // Unlike the other icons in this package, it carries the description "Menu", so screen readers
    // announce it by that word.
    Icon(
        imageVector = Icons.Default.Settings,
        contentDescription = "Menu",
        tint = MaterialTheme.colorScheme.onSurface
    )
}
