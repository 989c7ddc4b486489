/*
 * Stores the given polyline as the optimized route points and clears the unsaved-changes flag.
 */
package com.elbelia.app.ui.viewmodels

import com.google.android.gms.maps.model.LatLng

internal class OrganizeNewRoutePolylineUpdate(private val polyline: List<LatLng>) : (MapState) -> MapState {
    override fun invoke(it: MapState): MapState {
        return it.copy(optimizedRoutePoints = polyline, hasUnsavedRouteChanges = false)
    }
}
