package com.elbelia.app.ui.screens

import com.elbelia.app.ui.viewmodels.RealMapViewModel

/**
 * Only raises the list modal flag.
 * Only opens the modal; closing it is handled elsewhere.
 */
internal class ShowListModalAction(
    private val viewModel: RealMapViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.setShowListModal(true)
    }
}
