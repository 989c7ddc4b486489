/*
 * Closes the new-stop dialog and camera confirmation, empties the input, and clears the pending
 * stop and location.
 */
package com.elbelia.app.ui.viewmodels

private object HandleConfirmNewStopClearInput : Function1<MapState, MapState> {
    override fun invoke(s: MapState) = s.copy(
        showNewStopDialog = false,
        newStopInput = "",
        pendingNewStop = null,
        showNewStopCameraConfirm = false,
        pendingNewStopLocation = null
    )
}
