/*
 * Opens the add-stop form in edit mode for one stop, prefilled with its current address;
 * pendingLocation is left as it was.
 */
package com.elbelia.app.ui.viewmodels

class ActivateEditingStopUpdate(private val currentAddress: String, private val stopId: String) : (MapState) -> MapState {
    override fun invoke(it: MapState): MapState =
        it.copy(
            selectedStop = null,
            isAddingStop = true,
            pendingAddress = currentAddress,
            isEditingStop = true,
            isEditingStopId = stopId
        )
}
