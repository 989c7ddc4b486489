/*
 * State reducer that hides the nav type choice dialog and leaves all other fields unchanged.
 */
package com.elbelia.app.ui.viewmodels

internal object DismissNavChoiceDialogUpdate : (MapState) -> MapState {
    override fun invoke(state: MapState): MapState {
        return state.copy(showNavTypeChoiceDialog = false)
    }
}
