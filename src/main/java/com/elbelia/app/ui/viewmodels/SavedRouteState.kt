package com.elbelia.app.ui.viewmodels

import com.google.android.gms.maps.model.LatLng
import com.elbelia.app.database.RouteWithStops

/** Aplica rota SALVA carregada. */
internal fun savedRouteState(
    routeWith: RouteWithStops,
    routeId: String,
    polyline: List<LatLng>
): StateAction = {
    it.copy(
        optimizedStops = routeWith.stops,
        currentDestinationStops = routeWith.stops,
        isOptimized = routeWith.route.isOptimized,
        isSelectingDestinations = true,
        currentRouteId = routeId,
        isRouteLoading = false,
        routePolyline = polyline,
        displayedRoutePolyline = polyline
    )
}
