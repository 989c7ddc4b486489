/*
 * Suspend function object that launches the view model's optimize-with-start-and-end handling in
 * the given scope without awaiting it.
 */
package com.elbelia.app.ui.screens

import com.elbelia.app.ui.viewmodels.RealMapViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class OptimizeRouteAction(
    private val scope: CoroutineScope,
    private val viewModel: RealMapViewModel,
) : suspend () -> Unit {
    override suspend fun invoke() {
        scope.launch { viewModel.handleOptimizeWithStartEnd() }
    }
}
