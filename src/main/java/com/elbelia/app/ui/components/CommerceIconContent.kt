/*
 * Draws a 40 dp store icon for the given stop. It is tinted StatusOrangeDark when the stop's
 * is_commerce flag is true and a fixed color otherwise, and it has no content description.
 */
package com.elbelia.app.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Store
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.elbelia.app.ui.theme.StatusOrangeDark

class CommerceIconContent(
    private val selectedStop: Stop
) {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = Icons.Default.Store, contentDescription = null,
            modifier = Modifier.size(40.dp),
            tint = if (selectedStop.is_commerce) StatusOrangeDark else Color(0xFF666666)
        )
    }
}
