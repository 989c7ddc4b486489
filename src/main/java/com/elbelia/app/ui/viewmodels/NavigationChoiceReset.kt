/*
 * Returns a copy of the map state with the navigation-choice dialog shown.
 */
package com.elbelia.app.ui.viewmodels

internal object NavigationChoiceReset : (MapState) -> MapState {
    override fun invoke(it: MapState): MapState =
        it.copy(
            showNavChoiceDialog = true
        )
}
