/*
 * Removes every stop with the given id from both stop lists, clears the selection and closes the
 * delete dialog, changing state only.
 */
package com.elbelia.app.ui.viewmodels

import com.elbelia.app.ui.components.Stop

class ConfirmDeleteStopUpdate(private val stop: Stop) : (MapState) -> MapState {
    override fun invoke(st: MapState): MapState =
        st.copy(
            allStops = st.allStops.filter { it.id != stop.id },
            displayedStops = st.displayedStops.filter { it.id != stop.id },
            selectedStop = null,
            showDeleteDialog = false
        )
}
