/*
 * Installs a given full-route polyline and lowers clearRouteLine, so the route line is no longer
 * flagged for clearing.
 */
package com.elbelia.app.ui.viewmodels

import com.google.android.gms.maps.model.LatLng

internal class RestorePolyline(private val polyline: List<LatLng>) : (MapState) -> MapState {
    override fun invoke(state: MapState): MapState = state.copy(
        fullRoutePolyline = polyline,
        clearRouteLine = false
    )
}
