/*
 * Turns suspend route callbacks into plain `() -> Unit` click handlers. Each invoke launches the
 * callback in the supplied scope and returns right away without waiting for it to finish.
 */
package com.elbelia.app.ui.components

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.runtime.MutableState

internal class OptimizeRouteAction(
    private val coroutineScope: CoroutineScope,
    private val onOptimizeRoute: suspend () -> Unit
) : () -> Unit {
    override fun invoke() {
        coroutineScope.launch { onOptimizeRoute() }
    }
}

private class OptimizeRouteAndReturnAction(
    private val scope: CoroutineScope,
    private val onOptimizeRoute: suspend () -> Unit,
    private val currentView: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            onOptimizeRoute()
            // Runs only after onOptimizeRoute completes; if that call throws, the view stays where
            // it was.
            currentView.value = "main"
        }
    }
}
