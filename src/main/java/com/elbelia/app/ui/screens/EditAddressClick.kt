/*
 * Adapts the view model and map state into a click callback that opens the edit-address modal for
 * the currently selected stop, passing that stop's id.
 */
package com.elbelia.app.ui.screens

import androidx.compose.runtime.State
import com.elbelia.app.ui.viewmodels.MapState
import com.elbelia.app.ui.viewmodels.RealMapViewModel

internal class EditAddressClick(
    private val viewModel: RealMapViewModel,
    private val state: State<MapState>
) : () -> Unit {
    override fun invoke() {
        // Only acts while a stop is selected.
        state.value.selectedStop?.let { viewModel.setShowEditAddressModal(true, it.id) }
    }
}
