/*
 * Returns a copy of the map state with route loading cleared once a recalculation finishes.
 */
package com.elbelia.app.ui.viewmodels

internal object RouteRecalcDoneReducer : (MapState) -> MapState {
    override fun invoke(it: MapState) = it.copy(isRouteLoading = false)
}
