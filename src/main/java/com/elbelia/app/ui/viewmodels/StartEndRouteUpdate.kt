/*
 * Puts the given route into both the full and the displayed stop lists, sets the optimizing flag
 * and clears the selected stop.
 */
package com.elbelia.app.ui.viewmodels

import com.elbelia.app.ui.components.Stop

internal class StartEndRouteUpdate(
    private val finalRoute: List<Stop>,
) : (MapState) -> MapState {
    override fun invoke(it: MapState): MapState =
        it.copy(
            isOptimizing = true,

            allStops =
                finalRoute,

            displayedStops =
                finalRoute,

            selectedStop = null,
        )
}
