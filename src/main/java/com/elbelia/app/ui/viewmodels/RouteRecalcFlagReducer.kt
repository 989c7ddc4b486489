/*
 * Returns a copy of the map state with route loading set before a recalculation starts.
 */
package com.elbelia.app.ui.viewmodels

internal object RouteRecalcFlagReducer : (MapState) -> MapState {
    override fun invoke(it: MapState) = it.copy(isRouteLoading = true)
}
