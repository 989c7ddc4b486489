/*
 * Callable that asks the view model to load the saved routes list when invoked.
 */
package com.elbelia.app.ui.screens

import com.elbelia.app.ui.viewmodels.RealMapViewModel

class LoadSavedRoutesAction(
    private val viewModel: RealMapViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.loadSavedRoutesList()
    }
}
