package com.elbelia.app.ui.screens

import com.elbelia.app.ui.viewmodels.RealMapViewModel

@Suppress("FunctionName")
internal class ShowListModalAction(
    private val viewModel: RealMapViewModel
) : () -> Unit {
    /**
     * Only opens the modal; closing it is handled elsewhere.
     */
    override fun invoke() { viewModel.setShowListModal(true) }
}
