/*
 * Sets both current and full stop lists to the reversed order, leaving statuses and optimization
 * fields untouched.
 */
package com.elbelia.app.ui.viewmodels

import com.elbelia.app.ui.components.Stop

internal class ReverseStops(private val reversed: List<Stop>) : (MapState) -> MapState {
    override fun invoke(state: MapState): MapState = state.copy(
        currentStops = reversed,
        allStops = reversed
    )
}
