/*
 * A state transform that replaces both baseStops and allStops with the given list and keeps every
 * other field.
 */
package com.elbelia.app.ui.viewmodels

import com.elbelia.app.ui.components.Stop

private class SyncWithServerNewStops(
    private val newStops: List<Stop>,
) : (MapState) -> MapState {

    override fun invoke(state: MapState): MapState {
        return state.copy(
            baseStops = newStops,
            allStops = newStops
        )
    }
}
