package com.elbelia.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Flips shown on each tap. The icon reads the same state, so it recomposes to show
 * Visibility while the password is shown.
 */
internal class PasswordVisibilityToggle(private val shown: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = { shown.value = !shown.value }) {
            Icon(
                imageVector = if (shown.value) Icons.Default.Visibility else Icons.Default.VisibilityOff,
                contentDescription = null
            )
        }
    }
}
