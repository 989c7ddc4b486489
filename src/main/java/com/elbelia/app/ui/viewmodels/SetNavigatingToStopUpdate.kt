/*
 * Returns a MapState copy whose navigatingToStopId is stopId, keeping every other field unchanged.
 */
package com.elbelia.app.ui.viewmodels

/**
 * A null stopId clears navigatingToStopId.
 */
private class SetNavigatingToStopUpdate(private val stopId: String?) :
        (MapState) -> MapState {
    override fun invoke(it: MapState): MapState {
        return it.copy(navigatingToStopId = stopId)
    }
}
