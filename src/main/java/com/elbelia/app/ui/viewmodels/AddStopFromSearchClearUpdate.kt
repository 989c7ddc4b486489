/*
 * Marks a route recalculation as in progress before the polyline is computed.
 */
package com.elbelia.app.ui.viewmodels

object AddStopFromSearchClearUpdate : (MapState) -> MapState {
    override fun invoke(it: MapState): MapState =
        it.copy(isCalculatingRoute = true)
}
