/*
 * Returns a copy of the map state with the optimizing flag set.
 */
package com.elbelia.app.ui.viewmodels

internal object OptimizingOn : (MapState) -> MapState {
    override fun invoke(it: MapState): MapState =
        it.copy(isOptimizing = true)
}
