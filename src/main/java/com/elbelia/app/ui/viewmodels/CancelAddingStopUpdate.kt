/*
 * Leaves add or edit mode and discards the pending address, location and edited stop id.
 */
package com.elbelia.app.ui.viewmodels

object CancelAddingStopUpdate : (MapState) -> MapState {
    override fun invoke(it: MapState): MapState =
        it.copy(isAddingStop = false, isEditingStopId = null, pendingAddress = "", pendingLocation = null, isEditingStop = false)
}
