/*
 * Copies the synced route's stops into both route and optimizedRoute, flags the route ready, ends
 * loading, and sets localRouteId as the active route.
 */
package com.elbelia.app.ui.viewmodels

import com.elbelia.app.database.RouteWithStops

private fun RealMapViewModel.applyExistingSyncedRoute(
    routeWithStops: RouteWithStops,
    localRouteId: String
) {
    _state.value = _state.value.copy(
        route                           = routeWithStops.stops,
        optimizedRoute                  = routeWithStops.stops,
        isRouteReady                    = true,
        isLoading                       = false,
        activeRouteId                   = localRouteId,
    )
}
