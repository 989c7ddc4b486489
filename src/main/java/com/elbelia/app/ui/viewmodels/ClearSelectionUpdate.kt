/*
 * Deselects whatever stop is currently selected, leaving all other state untouched.
 */
package com.elbelia.app.ui.viewmodels

object ClearSelectionUpdate : (MapState) -> MapState {
    override fun invoke(it: MapState): MapState =
        it.copy(selectedStop = null)
}
