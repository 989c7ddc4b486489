/*
 * Replaces only the displayed stops with the optimized order, so the full stop list keeps its
 * earlier order.
 */
package com.elbelia.app.ui.viewmodels

import com.elbelia.app.ui.components.Stop

internal class OptimizedRouteUpdate(
    private val optimized: List<Stop>,
) : (MapState) -> MapState {
    override fun invoke(it: MapState): MapState =
        it.copy(
            displayedStops = optimized,
        )
}
