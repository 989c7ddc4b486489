package com.elbelia.app.ui.components

import androidx.compose.runtime.MutableState

/**
 * Sets the shared view state to "list"; anything reading it recomposes.
 */
internal class ShowListViewAction(val currentView: MutableState<String>) : () -> Unit {
    override fun invoke() {
        currentView.value = "list"
    }
}
