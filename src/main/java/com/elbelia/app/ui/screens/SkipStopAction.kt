/*
 * Toggles the selected stop's skip state as a () -> Unit handler, running the view-model call in
 * the given coroutine scope.
 */
package com.elbelia.app.ui.screens

import androidx.compose.runtime.State
import com.elbelia.app.ui.viewmodels.MapState
import com.elbelia.app.ui.viewmodels.RealMapViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SkipStopAction(
    private val scope: CoroutineScope,
    private val viewModel: RealMapViewModel,
    private val state: State<MapState>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // A null selectedStop does not count as "skipped", so that case goes to
            // handleSkipStop.
            if (state.value.selectedStop?.status == "skipped") {
                viewModel.handleUndoSkip()
            } else {
                viewModel.handleSkipStop()
            }
        }
    }
}
