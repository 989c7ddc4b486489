/*
 * Wraps the view model's cancel-adding-stop call as a no-argument callback object.
 */
package com.elbelia.app.ui.screens

import com.elbelia.app.ui.viewmodels.RealMapViewModel

class CancelAddingStopAction(
    private val viewModel: RealMapViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.cancelAddingStop()
    }
}
