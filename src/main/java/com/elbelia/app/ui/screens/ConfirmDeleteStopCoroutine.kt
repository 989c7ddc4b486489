/*
 * Suspending wrapper that forwards the delete-stop confirmation to the view model.
 */
package com.elbelia.app.ui.screens

import com.elbelia.app.ui.viewmodels.RealMapViewModel

internal suspend fun confirmDeleteStopCoroutine(
    viewModel: RealMapViewModel
) {
    viewModel.confirmDeleteStop()
}
