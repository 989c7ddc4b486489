/*
 * Puts the given stops back as both current and full lists and clears every optimization field,
 * undoing an optimized order.
 */
package com.elbelia.app.ui.viewmodels

import com.elbelia.app.ui.components.Stop

internal class RestoreOriginalStops(private val originalStops: List<Stop>) : (MapState) -> MapState {
    override fun invoke(state: MapState): MapState = state.copy(
        currentStops = originalStops,
        allStops = originalStops,
        isOptimized = false,
        optimizedOrder = null,
        optimizationSummary = null
    )
}
