package com.elbelia.app.ui.components

import androidx.compose.runtime.MutableState

/**
 * Sets the shared view state to "main"; anything reading it recomposes.
 */
internal class ShowMainViewAction(val currentView: MutableState<String>) : () -> Unit {
    override fun invoke() {
        currentView.value = "main"
    }
}
