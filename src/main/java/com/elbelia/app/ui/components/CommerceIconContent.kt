package com.elbelia.app.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Store
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

class CommerceIconContent(
    private val selectedStop: Stop
) {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = Icons.Default.Store, contentDescription = null,
            modifier = Modifier.size(40.dp),
            tint = Color(if (selectedStop.is_commerce) 0xFFFF6D00 else 0xFF666666)
        )
    }
}
