/*
 * Adapts the view model into a click callback that opens the add-address modal.
 */
package com.elbelia.app.ui.screens

import com.elbelia.app.ui.viewmodels.RealMapViewModel

internal class AddAddressClick(
    private val viewModel: RealMapViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.setShowAddAddressModal(true)
    }
}
