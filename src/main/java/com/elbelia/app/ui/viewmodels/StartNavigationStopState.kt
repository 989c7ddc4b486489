/*
 * Records which stop navigation targets by its id and raises triggerIntentNavigation, leaving
 * other state unchanged.
 */
package com.elbelia.app.ui.viewmodels

import com.elbelia.app.ui.components.Stop

internal class StartNavigationStopState(private val stop: Stop) : (MapState) -> MapState {
    override fun invoke(state: MapState): MapState = state.copy(
        pendingNavStopId = stop.id,
        triggerIntentNavigation = true
    )
}
