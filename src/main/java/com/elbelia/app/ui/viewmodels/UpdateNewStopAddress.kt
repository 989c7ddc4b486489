/*
 * A state transform that stores the given address as the reverse geocoding result.
 */
package com.elbelia.app.ui.viewmodels

private class UpdateNewStopAddress(
    private val address: String,
) : (MapState) -> MapState {

    override fun invoke(state: MapState): MapState {
        return state.copy(
            reverseGeocodingResult = address
        )
    }
}
