/*
 * Stores a newly calculated route polyline and clears the calculating flag set by
 * AddStopFromSearchClearUpdate.
 */
package com.elbelia.app.ui.viewmodels

import com.google.android.gms.maps.model.LatLng

class AddStopFromSearchPolylineUpdate(private val polyline: List<LatLng>) : (MapState) -> MapState {
    override fun invoke(it: MapState): MapState =
        it.copy(routePolyline = polyline, isCalculatingRoute = false)
}
