/*
 * Draws a white 24 dp speaker icon whose glyph shows the mute state captured at construction; it
 * handles no clicks itself.
 */
package com.elbelia.app.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.VolumeOff
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class MuteToggleIcon(
    private val isMuted: Boolean
) {
    @Composable
    operator fun invoke() {
        // Muted shows the crossed-out speaker; not muted shows the sounding speaker.
        val icon = if (isMuted) Icons.Default.VolumeOff else Icons.Default.VolumeUp
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = Color.White
        )
    }
}
