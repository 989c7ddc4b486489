/*
 * A state transform that opens the polygon dialog and stores the given points as the pending
 * polygon points.
 */
package com.elbelia.app.ui.viewmodels

import com.google.android.gms.maps.model.LatLng

private class SyncWithServerPoints(
    private val points: List<LatLng>,
) : (MapState) -> MapState {

    override fun invoke(state: MapState): MapState {
        return state.copy(
            showPolygonDialog = true,
            pendingPolygonPoints = points
        )
    }
}
