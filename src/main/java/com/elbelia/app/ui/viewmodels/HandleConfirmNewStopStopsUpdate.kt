/*
 * Sets stops and displayedStops to the same given list and closes the new-stop input.
 */
package com.elbelia.app.ui.viewmodels

import com.elbelia.app.ui.components.Stop

private class HandleConfirmNewStopStopsUpdate(
    private val updatedStops: List<Stop>
) : Function1<MapState, MapState> {
    /**
     * pendingNewStopLocation is not reset here, unlike in HandleConfirmNewStopClearInput.
     */
    override fun invoke(s: MapState) = s.copy(
        stops = updatedStops,
        displayedStops = updatedStops,
        // Limpa input e fecha a confirmação
        showNewStopDialog = false,
        newStopInput = "",
        pendingNewStop = null,
        showNewStopCameraConfirm = false
    )
}
