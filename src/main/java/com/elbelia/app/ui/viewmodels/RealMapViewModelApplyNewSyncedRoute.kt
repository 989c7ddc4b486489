/*
 * Puts the route's stops into state as both the route and its optimized order, marks it ready and
 * not loading, and records localRouteId as active.
 */
package com.elbelia.app.ui.viewmodels

import com.elbelia.app.database.RouteWithStops

private fun RealMapViewModel.applyNewSyncedRoute(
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
