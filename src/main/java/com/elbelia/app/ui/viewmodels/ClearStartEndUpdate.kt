/*
 * Drops both the start and end locations from the map state.
 */
package com.elbelia.app.ui.viewmodels

object ClearStartEndUpdate : (MapState) -> MapState {
    override fun invoke(it: MapState): MapState =
        it.copy(startLocation = null, endLocation = null)
}
