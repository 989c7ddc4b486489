/*
 * No-argument callback that forwards to the view model's reverse-route handler.
 */
package com.elbelia.app.ui.screens

import com.elbelia.app.ui.viewmodels.RealMapViewModel

class ReverseRouteClick(
    private val viewModel: RealMapViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.handleReverseRoute()
    }
}
