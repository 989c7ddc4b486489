package com.elbelia.app.ui.viewmodels

/**
 * A null name clears pendingRouteName.
 */
private class RealMapViewModelSetPendingRouteName1(private val name: String?) : (MapState) -> MapState {
    override fun invoke(it: MapState): MapState {
        return it.copy(pendingRouteName = name ?: "")
    }
}
