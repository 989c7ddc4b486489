/*
 * Suspending wrapper that runs the view model's skip-stop handling.
 */
package com.elbelia.app.ui.screens

import com.elbelia.app.ui.viewmodels.RealMapViewModel

internal suspend fun skipStopCoroutine(viewModel: RealMapViewModel) {
    viewModel.handleSkipStop()
}
