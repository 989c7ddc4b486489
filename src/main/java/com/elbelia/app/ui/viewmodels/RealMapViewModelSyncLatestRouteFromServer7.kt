package com.elbelia.app.ui.viewmodels

import com.elbelia.app.database.RouteWithStops

private fun RealMapViewModel.syncLatestRouteFromServer7(
    routeWithStops: RouteWithStops,
    localRouteId: String
) {
    // Both route and optimizedRoute receive the same stops, and loading is cleared once the route
    // is ready.
    _state.value = _state.value.copy(
        allStops                           = routeWithStops.stops,
        displayedStops                  = routeWithStops.stops,
        markersReady                    = true,
        loading                       = false,
        currentRouteId                   = localRouteId,
    )
}
