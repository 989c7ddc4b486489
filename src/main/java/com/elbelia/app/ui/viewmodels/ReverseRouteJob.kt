/*
 * Persists a reversed stop order and redraws the route for it. The route is marked optimized and
 * the new order saved first; if the route line is shown, it is flagged clear, recomputed through
 * the reversed stops, drawn, and saved when non-empty.
 */
package com.elbelia.app.ui.viewmodels

import com.elbelia.app.ui.components.Stop
import com.elbelia.app.utils.RouteManager

internal suspend fun RealMapViewModel.reverseRouteJob(st: MapState, reversed: List<Stop>) {
    databaseManager.updateRouteOptimization(st.currentRouteId, true, null)
    databaseManager.updateStopsOptimizedOrder(reversed)

    if (st.showRouteLine) {
        update(ClearRouteLineFlag)
        val polyline = RouteManager.calculateFullRoute(reversed)
        update(ReversePolyline(polyline))
        if (polyline.isNotEmpty()) {
             databaseManager.saveRoutePolyline(st.currentRouteId, polyline)
        }
    }

    // With a saved destination, route from the user's location through the stops to it
    val currentSt = _state.value
    // Reads live state instead of the st snapshot, so a destination set since the call is
    // honoured.
    if (currentSt.savedDestAddress.isNotEmpty()) {
        val loc = _userLocation.value
        val destState = _state.value
        // Order is GPS start when a location is known, then reversed stops, then the destination.
        val stopsForRoute = buildList<Stop> {
            if (loc != null) add(Stop(
                id    = "gps_start",
                address  = "Minha localização",
                latitude   = loc.latitude,
                longitude   = loc.longitude
            ))
            addAll(reversed)
            if (destState.savedDestAddress.isNotEmpty()) add(Stop(
                id   = "saved_dest",
                address = destState.savedDestAddress,
                latitude  = destState.savedDestLat,
                longitude  = destState.savedDestLng
            ))
        }

        // This polyline overwrites the one drawn above, even when the route line is hidden.
        val fullRoutePolyline = RouteManager.calculateFullRoute(stopsForRoute)
        update(ReverseFullPolyline(fullRoutePolyline))
    }
}
