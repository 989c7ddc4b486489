package com.elbelia.app.ui.screens

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * Icon button that runs onNavigateBack when clicked, showing the fixed lambda2 content.
 */
private class RealDataTableBackButton(
    private val onNavigateBack: () -> Unit,
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        IconButton(
            onClick = onNavigateBack,
            content = ComposableSingletonsRealDataTableScreenKt.lambda2,
        )
    }
}
