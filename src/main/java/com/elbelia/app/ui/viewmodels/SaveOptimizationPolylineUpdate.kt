/*
 * Reducer storing a finished polyline and clearing isOptimizing in one copy, so both change
 * together.
 */
package com.elbelia.app.ui.viewmodels

import com.google.android.gms.maps.model.LatLng

private class SaveOptimizationPolylineUpdate(private val polyline: List<LatLng>) :
        (MapState) -> MapState {
    override fun invoke(it: MapState): MapState {
        return it.copy(polyline = polyline, isOptimizing = false)
    }
}
