/*
 * Returns a copy of the map state with the first-location-update flag set.
 */
package com.elbelia.app.ui.viewmodels

private object OnLocationResultFlagReducer : (MapState) -> MapState {
    override fun invoke(it: MapState) = it.copy(isFirstLocationUpdate = true)
}
