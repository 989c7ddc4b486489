/*
 * Reducer toggling the edit-address modal and tracking which stop it edits.
 */
package com.elbelia.app.ui.viewmodels

private class SetShowEditAddressModalUpdate(
        private val show: Boolean,
        private val stopId: String
) : (MapState) -> MapState {
    override fun invoke(it: MapState): MapState {
        // Hiding keeps the old editingStopId and ignores the stopId passed in.
        return it.copy(
                showEditAddressModal = show,
                editingStopId = if (show) stopId else it.editingStopId
        )
    }
}
