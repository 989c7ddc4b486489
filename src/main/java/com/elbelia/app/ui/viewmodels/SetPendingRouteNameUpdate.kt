/*
 * Replaces pendingRouteName in a copied MapState; a null name is stored as an empty string.
 */
package com.elbelia.app.ui.viewmodels

/**
 * A null name clears pendingRouteName.
 */
private class SetPendingRouteNameUpdate(private val name: String?) : (MapState) -> MapState {
    override fun invoke(it: MapState): MapState {
        return it.copy(pendingRouteName = name ?: "")
    }
}
