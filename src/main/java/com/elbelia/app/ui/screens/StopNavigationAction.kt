/*
 * Function object that lets a plain, non-suspend call trigger the view model's stop-navigation
 * handling by launching it in the given scope.
 */
package com.elbelia.app.ui.screens

import com.elbelia.app.ui.viewmodels.RealMapViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class StopNavigationAction(
    private val scope: CoroutineScope,
    private val viewModel: RealMapViewModel,
) : () -> Unit {
    override fun invoke() {
        scope.launch { viewModel.handleStopNavigation() }
    }
}
