/*
 * Flags unsaved route changes, copying every other state field unchanged.
 */
package com.elbelia.app.ui.viewmodels

internal object OrganizeNewRouteUnsavedUpdate : (MapState) -> MapState {
    override fun invoke(it: MapState): MapState = it.copy(hasUnsavedRouteChanges = true)
}
