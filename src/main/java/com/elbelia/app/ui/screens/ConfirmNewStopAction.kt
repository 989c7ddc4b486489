/*
 * Invoking starts the view model's new-stop confirmation in a coroutine launched in the given
 * scope, and returns without waiting for it to finish.
 */
package com.elbelia.app.ui.screens

import com.elbelia.app.ui.viewmodels.RealMapViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ConfirmNewStopAction(
    private val scope: CoroutineScope,
    private val viewModel: RealMapViewModel
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            viewModel.handleConfirmNewStop()
        }
    }
}
