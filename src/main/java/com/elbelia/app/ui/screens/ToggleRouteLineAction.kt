/*
 * Boolean callback that passes its value to the view model's route line visibility setter.
 */
package com.elbelia.app.ui.screens

import com.elbelia.app.ui.viewmodels.RealMapViewModel

class ToggleRouteLineAction(
    private val viewModel: RealMapViewModel,
) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) {
        viewModel.setShowRouteLine(v)
    }
}
