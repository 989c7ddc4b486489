/*
 * Saves the given address and coordinates to the stop being edited, as named by the map state,
 * then closes the edit-address modal.
 */
package com.elbelia.app.ui.screens

import androidx.compose.runtime.State
import com.elbelia.app.ui.viewmodels.MapState
import com.elbelia.app.ui.viewmodels.RealMapViewModel

suspend fun updateStopAddressCoroutine(
    viewModel: RealMapViewModel,
    state: State<MapState>,
    lat: Double,
    lng: Double,
    address: String
) {
    state.value.editingStopId?.let { id ->
        viewModel.handleUpdateStopAddress(id, lat, lng, address)
    }
    // The modal closes even when no stop is being edited.
    viewModel.setShowEditAddressModal(false)
}
