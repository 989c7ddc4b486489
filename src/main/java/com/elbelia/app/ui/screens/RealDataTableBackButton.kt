/*
 * Composable function object for a back action. The callback is captured once at construction, so
 * every recomposition passes the same click handler.
 */
package com.elbelia.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * Icon button that runs onNavigateBack when clicked, showing the back arrow.
 */
private class RealDataTableBackButton(
    private val onNavigateBack: () -> Unit,
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        // The icon's contentDescription gives screen readers a label, since the button shows no
        // text.
        IconButton(
            onClick = onNavigateBack,
            content = { Icon(Icons.Default.ArrowBack, contentDescription = "Voltar") },
        )
    }
}
