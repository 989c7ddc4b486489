package com.elbelia.app.ui.viewmodels

/**
 * Sets hasUnsavedRouteChanges to true, same as OrganizeNewRouteUnsavedUpdate.
 */
internal object SaveOptimizationUnsavedUpdate : (MapState) -> MapState {
    override fun invoke(it: MapState): MapState = it.copy(hasUnsavedRouteChanges = true)
}
