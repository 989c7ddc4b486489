/*
 * Puts the given route into both the full and the displayed stop lists and leaves every other map
 * state field unchanged.
 */
package com.elbelia.app.ui.viewmodels

import com.elbelia.app.ui.components.Stop

internal class FinalRouteUpdate(
    private val finalRoute: List<Stop>,
) : (MapState) -> MapState {
    override fun invoke(it: MapState): MapState =
        it.copy(
            allStops =

                finalRoute,

            displayedStops =

                finalRoute,
        )
}
