/*
 * Click handler that calls the reverse-route callback, then sets the shared view state to "main".
 */
package com.elbelia.app.ui.components

import androidx.compose.runtime.MutableState

private class ReverseRouteAction(
    private val onReverseRoute: () -> Unit,
    private val currentView: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        onReverseRoute()
        currentView.value = "main"
    }
}
