/*
 * Reducer that writes the saved destination's address, coordinates and label into state in one
 * copy.
 */
package com.elbelia.app.ui.viewmodels

private class SetSavedDestinationUpdate(
        private val address: String?,
        private val lat: Double,
        private val lng: Double,
        private val label: String?
) : (MapState) -> MapState {
    /**
     * A null address or label is stored as null; the coordinates are always overwritten.
     */
    override fun invoke(it: MapState): MapState {
        return it.copy(
                savedDestinationAddress = address,
                savedDestinationLat = lat,
                savedDestinationLng = lng,
                savedDestinationLabel = label
        )
    }
}
