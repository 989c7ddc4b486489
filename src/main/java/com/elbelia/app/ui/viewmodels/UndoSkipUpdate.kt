/*
 * Reducer that sets the stop with a matching id back to pending in allStops and displayedStops,
 * and hides the undo skip confirmation.
 */
package com.elbelia.app.ui.viewmodels

import com.elbelia.app.ui.components.Stop

internal class UndoSkipUpdate(
    private val stop: Stop
) : (MapState) -> MapState {

    override fun invoke(st: MapState): MapState {
        val allStops = st.allStops.map {
            if (it.id == stop.id) it.copy(status = "pending") else it
        }
        
        // The visible list is rewritten separately so that it shows the same pending status as
        // allStops; a list without the stop's id comes back with the same contents.
        val displayedStops = st.displayedStops.map {
            if (it.id == stop.id) it.copy(status = "pending") else it
        }
        
        // selectedStop becomes pending only when it is the undone stop.
        return st.copy(
            allStops = allStops,
            displayedStops = displayedStops,
            selectedStop = st.selectedStop?.let { if (it.id == stop.id) it.copy(status = "pending") else it },
            showUndoSkipConfirm = false
        )
    }
}
