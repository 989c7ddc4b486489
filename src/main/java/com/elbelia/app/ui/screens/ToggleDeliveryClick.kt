/*
 * Turns a click into a delivery toggle. A launched coroutine undoes delivery when the selected
 * stop is "delivered" and marks it delivered otherwise.
 */
package com.elbelia.app.ui.screens

import androidx.compose.runtime.State
import com.elbelia.app.ui.viewmodels.MapState
import com.elbelia.app.ui.viewmodels.RealMapViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class ToggleDeliveryClick(
    private val scope: CoroutineScope,
    private val viewModel: RealMapViewModel,
    private val state: State<MapState>
) : () -> Unit {
    override fun invoke() {
        // The plain callback cannot suspend, so the suspending view-model call runs in the given
        // scope.
        scope.launch {
            toggleDelivery(viewModel, state)
        }
    }
}

private suspend fun toggleDelivery(
    viewModel: RealMapViewModel,
    state: State<MapState>
) {
    // ✅ Usa viewModel.handleMarkAsDelivered/UndoDelivery
    // ✅ Sem acesso ao database aqui
    if (state.value.selectedStop?.status == "delivered") {
        viewModel.handleUndoDelivery()
    } else {
        viewModel.handleMarkAsDelivered()
    }
}
