/*
 * Clears both the chosen start/end stop and the chosen end stop and leaves everything else
 * unchanged.
 */
package com.elbelia.app.ui.viewmodels

internal object ResetStartEndOptimization : (MapState) -> MapState {
    override fun invoke(it: MapState): MapState =
        it.copy(
            selectedStartEndStop = null,
            selectedEndStop = null,
        )
}
