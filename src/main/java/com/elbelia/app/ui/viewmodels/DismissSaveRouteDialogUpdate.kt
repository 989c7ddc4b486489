/*
 * State reducer that closes the save route dialog and discards the stops waiting to be saved.
 */
package com.elbelia.app.ui.viewmodels

internal object DismissSaveRouteDialogUpdate : (MapState) -> MapState {
    override fun invoke(state: MapState): MapState {
        return state.copy(showSaveRouteDialog = false, pendingStopsData = emptyList())
    }
}
