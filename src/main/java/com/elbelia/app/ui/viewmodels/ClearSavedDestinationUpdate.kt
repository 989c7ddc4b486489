/*
 * Resets the saved destination in state; an empty address makes addStopFromSearch leave the
 * destination off the route.
 */
package com.elbelia.app.ui.viewmodels

object ClearSavedDestinationUpdate : (MapState) -> MapState {
    override fun invoke(it: MapState): MapState =
        it.copy(
            savedDestLat = 0.0, savedDestLng = 0.0, savedDestAddress = "",
            savedDestName = ""
        )
}
