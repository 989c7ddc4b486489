/*
 * Function object that passes a no-argument call through to the view model's clearStartEnd.
 */
package com.elbelia.app.ui.screens

import com.elbelia.app.ui.viewmodels.RealMapViewModel

class ClearStartEndAction(
    private val viewModel: RealMapViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.clearStartEnd()
    }
}
