package com.elbelia.app.ui.viewmodels

/**
 * Sets hasUnsavedRouteChanges to true, same as RealMapViewModelOrganizeNewRoute5.
 */
internal object RealMapViewModelSaveOptimizationToDatabase2 : (MapState) -> MapState {
    override fun invoke(it: MapState): MapState = it.copy(hasUnsavedRouteChanges = true)
}
