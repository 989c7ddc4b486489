/*
 * Click handler that only sets the shared view state back to "main".
 */
package com.elbelia.app.ui.components

import androidx.compose.runtime.MutableState

private class ReturnToMainAction(
    private val currentView: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        currentView.value = "main"
    }
}
