/*
 * A state transform that sets the new stop position to the given point and copies all other
 * fields.
 */
package com.elbelia.app.ui.viewmodels

import com.google.android.gms.maps.model.LatLng

private class UpdateNewStopPosition(
    private val latLng: LatLng,
) : (MapState) -> MapState {

    override fun invoke(state: MapState): MapState {
        return state.copy(
            newStopPosition = latLng
        )
    }
}
