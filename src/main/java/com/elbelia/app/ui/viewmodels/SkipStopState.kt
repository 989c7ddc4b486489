/*
 * Marks one stop as skipped in the full list, swaps in the caller's remaining stops and makes
 * nextStop active, possibly null.
 */
package com.elbelia.app.ui.viewmodels

import com.elbelia.app.ui.components.Stop

internal class SkipStopState(
    private val st: MapState,
    private val updatedStops: List<Stop>,
    private val nextStop: Stop?,
    private val stop: Stop
) : (MapState) -> MapState {
    override fun invoke(state: MapState): MapState = state.copy(
        allStops = state.allStops.map {
            // Matching is by id against the live state, so other stops keep their current status.
            if (it.id == stop.id) it.copy(status = "skipped")
            else it
        },
        currentStops = updatedStops,
        activeStop   = nextStop
    )
}
