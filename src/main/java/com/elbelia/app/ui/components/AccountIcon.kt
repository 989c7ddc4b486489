/*
 * Draws the filled account-circle icon, tinted with the current theme's onSurfaceVariant color and
 * given no content description.
 */
package com.elbelia.app.ui.components

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.runtime.Composable

@Composable
fun AccountIcon() {
    Icon(Icons.Default.AccountCircle, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
}
