/*
 * Returns a copy of the map state with the end-intent flag set.
 */
package com.elbelia.app.ui.viewmodels

internal object EndIntentOn : (MapState) -> MapState {
    override fun invoke(it: MapState): MapState =
        it.copy(isEndIntent = true)
}
