/*
 * Returns a copy of the map state with the first-location-update flag cleared.
 */
package com.elbelia.app.ui.viewmodels

private object OnLocationResultClearReducer : (MapState) -> MapState {
    override fun invoke(it: MapState) = it.copy(isFirstLocationUpdate = false)
}
