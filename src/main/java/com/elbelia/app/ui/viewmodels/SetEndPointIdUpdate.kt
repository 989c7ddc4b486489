/*
 * Reducer replacing endPointId; passing null clears the chosen end point.
 */
package com.elbelia.app.ui.viewmodels

private class SetEndPointIdUpdate(private val id: String?) : (MapState) -> MapState {
    override fun invoke(it: MapState): MapState {
        return it.copy(endPointId = id)
    }
}
