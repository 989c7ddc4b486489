/*
 * Draws the filled open-folder icon in the theme's primary color, with no content description, so
 * screen readers skip it.
 */
package com.elbelia.app.ui.components

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.runtime.Composable

@Composable
fun FolderIcon() {
    Icon(Icons.Default.FolderOpen, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
}
