/*
 * Wraps the edit-sequence action as a suspend callback that takes a stop id and passes it to the
 * view model in a new coroutine.
 */
package com.elbelia.app.ui.screens

import com.elbelia.app.ui.viewmodels.RealMapViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class EditSequenceHandler(
    private val scope: CoroutineScope,
    private val viewModel: RealMapViewModel
) : suspend (String) -> Unit {
    override suspend fun invoke(stopId: String) {
        // Launching means invoke returns without waiting for the view model call to finish.
        scope.launch {
            viewModel.handleEditSequence(stopId)
        }
    }
}
