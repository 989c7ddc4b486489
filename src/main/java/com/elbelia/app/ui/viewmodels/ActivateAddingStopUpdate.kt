package com.elbelia.app.ui.viewmodels

/**
 * Enters add mode with no location yet and clears the edit flags, so a stale edit id is not
 * carried over.
 */
object ActivateAddingStopUpdate : (MapState) -> MapState {
    override fun invoke(it: MapState): MapState =
        it.copy(
            selectedStop = null,
            isAddingStop = true,
            newStopAddress = "Carregando endereço...",
            newStopLatLng = null,
            isEditingMode = false,
            editingStopId = null
        )
}
