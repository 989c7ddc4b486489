/*
 * Returns a copy of the map state with the start-intent flag cleared.
 */
package com.elbelia.app.ui.viewmodels

internal object ClearStartEndFlag : (MapState) -> MapState {
    override fun invoke(it: MapState): MapState =
        it.copy(
            isStartIntent = false,
        )
}
