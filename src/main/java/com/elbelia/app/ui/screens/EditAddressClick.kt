package com.elbelia.app.ui.screens

import androidx.compose.runtime.State
import com.elbelia.app.ui.viewmodels.MapState
import com.elbelia.app.ui.viewmodels.RealMapViewModel

private class EditAddressClick(
    private val viewModel: RealMapViewModel,
    private val state: State<MapState>
) : () -> Unit {
    override fun invoke() {
        // Only valid while a stop is selected. A null selectedStop throws on the !!.
        viewModel.setShowEditAddressModal(true, state.value.selectedStop!!.id)
    }
}
