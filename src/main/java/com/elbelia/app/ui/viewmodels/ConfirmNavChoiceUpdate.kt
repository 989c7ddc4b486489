/*
 * Records the chosen navigation stop type and hides the choice dialog.
 */
package com.elbelia.app.ui.viewmodels

class ConfirmNavChoiceUpdate(private val type: String) : (MapState) -> MapState {
    override fun invoke(it: MapState): MapState =
        it.copy(pendingNavStopType = type, showNavChoiceDialog = false)
}
