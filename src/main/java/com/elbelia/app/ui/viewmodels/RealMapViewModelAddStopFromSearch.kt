/*
 * Inserts a searched stop where findBestInsertPositionOptimized places it, then updates state,
 * persists the insert and new order, optionally redraws the route and finally syncs to the server.
 * Every read uses the st snapshot passed in, not the live state.
 */
package com.elbelia.app.ui.viewmodels

import com.elbelia.app.ui.components.Stop
import com.elbelia.app.utils.RouteManager

suspend fun RealMapViewModel.addStopFromSearch(address: String, lat: Double, lng: Double, st: MapState) {
    // The id is the current time in milliseconds as text.
    val newStop = Stop(id = System.currentTimeMillis().toString(), address = address, complement = "Adicionado por busca", neighborhood = "", zipcode = "", status = "pending", latitude = lat, longitude = lng)
    val bestPos = findBestInsertPositionOptimized(newStop, st.displayedStops)
    // Stops from bestPos onward shift back one place, e.g. inserting at 2 into A,B,C gives
    // A,B,new,C.
    val updatedList = st.displayedStops.toMutableList().apply { add(bestPos, newStop) }
    update(AddStopFromSearchStopsUpdate(updatedList))

    databaseManager.addStopToRoute(st.currentRouteId, newStop.address, newStop.latitude, newStop.longitude,
        newStop.complement, newStop.neighborhood, newStop.zipcode, newStop.sequence, bestPos)
    databaseManager.updateStopsOptimizedOrder(updatedList)

    if (st.showRouteLine) {
        update(AddStopFromSearchClearUpdate)
        // Holds the stored start point as a coordinate pair, or null when none exists.
        val allStopsRaw = databaseManager.loadStartLocation()

        // Route runs from the start point through the stops to the saved destination
        val stopsWithVirtuals = buildList {
            if (allStopsRaw != null) {
                add(Stop("gps_start", address = "Partida", latitude = allStopsRaw.first, longitude = allStopsRaw.second))
            }
            addAll(updatedList)
            if (st.savedDestAddress.isNotEmpty()) {
                add(Stop("saved_dest", address = st.savedDestAddress, latitude = st.savedDestLat, longitude = st.savedDestLng))
            }
        }

        val polyline = RouteManager.calculateFullRoute(stopsWithVirtuals)

        update(AddStopFromSearchPolylineUpdate(polyline))
        // An empty result still clears the calculating flag but is not saved.
        if (polyline.isNotEmpty()) databaseManager.saveRoutePolyline(st.currentRouteId, polyline)
    }
    println("✅ Parada adicionada por BUSCA na posição $bestPos")
    syncStopsToServer()
}
