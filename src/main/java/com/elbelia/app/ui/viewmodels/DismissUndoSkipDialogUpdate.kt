/*
 * Returns a copy of the map state with the undo-skip dialog hidden.
 */
package com.elbelia.app.ui.viewmodels

private object DismissUndoSkipDialogUpdate : Function1<MapState, MapState> {
    override fun invoke(s: MapState) = s.copy(showUndoSkipDialog = false)
}
