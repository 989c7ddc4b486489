/*
 * Reducer that sets selectedStop, leaving every other MapState field as it was.
 */
package com.elbelia.app.ui.viewmodels

import com.elbelia.app.ui.components.Stop

private class SelectStopUpdate(private val stop: Stop) : (MapState) -> MapState {
    override fun invoke(it: MapState): MapState {
        return it.copy(selectedStop = stop)
    }
}
