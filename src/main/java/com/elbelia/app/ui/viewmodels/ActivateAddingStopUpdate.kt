/*
 * Puts the map into add-stop mode, clearing selection, edit flags and pending location, with a
 * loading placeholder address.
 */
package com.elbelia.app.ui.viewmodels

object ActivateAddingStopUpdate : (MapState) -> MapState {
    override fun invoke(it: MapState): MapState =
        it.copy(
            selectedStop = null,
            isAddingStop = true,
            pendingAddress = "Carregando endereço...",
            pendingLocation = null,
            isEditingStop = false,
            isEditingStopId = null
        )
}
