/*
 * Copies MapState with userLockedZoom replaced by the given zoom, keeping all other fields.
 */
package com.elbelia.app.ui.viewmodels

/**
 * A null zoom clears userLockedZoom.
 */
private class SetUserLockedZoomUpdate(private val zoom: Float?) : (MapState) -> MapState {
    override fun invoke(it: MapState): MapState {
        return it.copy(userLockedZoom = zoom)
    }
}
