package com.elbelia.app.ui.components

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class OptimizeRouteAction(
    private val scope: CoroutineScope,
    private val onOptimizeRoute: suspend () -> Unit,
    private val currentView: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // The view switches only after optimizing returns. If it throws, the view stays put.
            onOptimizeRoute()
            currentView.value = "main"
        }
    }
}
