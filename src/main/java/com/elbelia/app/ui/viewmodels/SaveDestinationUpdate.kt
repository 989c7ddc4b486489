/*
 * Records the last destination's address and coordinates in map state, so a single update sets all
 * three together.
 */
package com.elbelia.app.ui.viewmodels

internal class SaveDestinationUpdate(private val address: String,
                                     private val lat: Double,
                                     private val lng: Double) : (MapState) -> MapState {
    override fun invoke(it: MapState): MapState {
        return it.copy(
            lastDestinationAddress = address,
            lastDestinationLat = lat,
            lastDestinationLng = lng
        )
    }
}
