/*
 * Replaces both the displayed and the full stop lists with the same reordered list after a search
 * insert.
 */
package com.elbelia.app.ui.viewmodels

import com.elbelia.app.ui.components.Stop

class AddStopFromSearchStopsUpdate(private val updatedStops: List<Stop>) : (MapState) -> MapState {
    override fun invoke(it: MapState): MapState =
        it.copy(
            displayedStops = updatedStops,
            allStops = updatedStops
        )
}
