/*
 * Bundles a route with its stops and exposes the route's name directly.
 */
package com.elbelia.app.database

import com.elbelia.app.ui.components.Stop

data class RouteWithStops(
    val route: Route,
    val stops: List<Stop>
) {
    val name: String get() = route.name
}
