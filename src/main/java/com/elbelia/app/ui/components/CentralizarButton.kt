/*
 * Renders a recentre button for the map only while the user has moved the map, and passes clicks
 * straight to the supplied callback. The flag and the callback are fixed when the object is built,
 * so a new instance is needed when either of them changes.
 */
package com.elbelia.app.ui.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

internal class CentralizarButton(
    private val userMovedMap: Boolean,
    private val onCentralizar: () -> Unit
) {
    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        // When userMovedMap is false nothing is emitted at all, so the button leaves the layout
        // rather than showing as disabled.
        if (userMovedMap) {
            Button(
                onClick = onCentralizar,
                shape = RoundedCornerShape(24.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.surface
                ),
                elevation = ButtonDefaults.buttonElevation(
                    defaultElevation = 6.dp
                )
            ) {
                Icon(
                    imageVector = Icons.Default.MyLocation,
                    contentDescription = null
                )
            }
        }
    }
}
