/*
 * Returns a copy of the map state carrying the given speed in km/h.
 */
package com.elbelia.app.ui.viewmodels

private class OnLocationResultSpeedReducer(private val speedKmh: Float) : (MapState) -> MapState {
    override fun invoke(it: MapState) = it.copy(currentSpeedKmh = speedKmh)
}
