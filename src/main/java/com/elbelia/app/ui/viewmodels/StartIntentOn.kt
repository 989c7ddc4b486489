/*
 * Returns a copy of the map state with the start-intent flag set.
 */
package com.elbelia.app.ui.viewmodels

internal object StartIntentOn : (MapState) -> MapState {
    override fun invoke(it: MapState): MapState =
        it.copy(isStartIntent = true)
}
