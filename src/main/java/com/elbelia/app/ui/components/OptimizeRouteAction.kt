package com.elbelia.app.ui.components

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Lets a click handler start suspend work without blocking the caller.
 */
internal class OptimizeRouteAction(
    private val coroutineScope: CoroutineScope,
    private val onOptimizeRoute: suspend () -> Unit
) : () -> Unit {
    override fun invoke() {
        coroutineScope.launch { onOptimizeRoute() }
    }
}
