/*
 * Returns a copy of the map state with the saved-routes sheet hidden.
 */
package com.elbelia.app.ui.viewmodels

private object DismissSavedRoutesSheetUpdate : Function1<MapState, MapState> {
    override fun invoke(s: MapState) = s.copy(showSavedRoutesSheet = false)
}
