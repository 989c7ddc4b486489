/*
 * Draws the filled plus icon in the theme's primary color; its null content description leaves it
 * unannounced by screen readers.
 */
package com.elbelia.app.ui.components

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable

@Composable
fun AddIcon() {
    Icon(Icons.Default.Add, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
}
