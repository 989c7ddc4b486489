/*
 * Suspending wrapper that forwards the undo-skip confirmation to the view model.
 */
package com.elbelia.app.ui.screens

import com.elbelia.app.ui.viewmodels.RealMapViewModel

internal suspend fun confirmUndoSkipCoroutine(
    viewModel: RealMapViewModel
) {
    viewModel.confirmUndoSkip()
}
