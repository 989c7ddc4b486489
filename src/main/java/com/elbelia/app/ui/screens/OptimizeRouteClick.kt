/*
 * Wraps route optimisation as a suspend click callback that hands the work to the view model
 * inside the given coroutine scope.
 */
package com.elbelia.app.ui.screens

import com.elbelia.app.ui.viewmodels.RealMapViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class OptimizeRouteClick(
    private val scope: CoroutineScope,
    private val viewModel: RealMapViewModel
) : suspend () -> Unit {
    override suspend fun invoke() {
        // invoke returns once the job is launched, without waiting for the optimisation to finish.
        scope.launch {
            optimizeRoute(viewModel)
        }
    }
}

private suspend fun optimizeRoute(
    viewModel: RealMapViewModel
) {
    // ✅ Usa viewModel.handleOptimizeRoute
    // ✅ Sem acesso ao database aqui
    viewModel.handleOptimizeRoute()
}
