/*
 * Copies the map state with clearRouteLine set, changing nothing else.
 */
package com.elbelia.app.ui.viewmodels


internal object ClearRouteFlag : (MapState) -> MapState {
    override fun invoke(state: MapState): MapState = state.copy(clearRouteLine = true)
}
