/*
 * Reducer replacing startPointId; passing null clears the chosen start point.
 */
package com.elbelia.app.ui.viewmodels

private class SetStartPointIdUpdate(private val id: String?) : (MapState) -> MapState {
    override fun invoke(it: MapState): MapState {
        return it.copy(startPointId = id)
    }
}
