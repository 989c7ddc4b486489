/*
 * Returns a copy of the map state with the delete confirmation shown.
 */
package com.elbelia.app.ui.viewmodels

private object ShowDeleteConfirmationReducer : (MapState) -> MapState {
    override fun invoke(it: MapState) = it.copy(showDeleteConfirmation = true)
}
