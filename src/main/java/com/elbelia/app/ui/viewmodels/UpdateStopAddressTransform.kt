package com.elbelia.app.ui.viewmodels


/**
 * Transform que aplica una nueva dirección y coords (corrección
 * manual del pin) sobre la parada con [stopId] en TODAS las colecciones del
 * estado: allStops, displayedStops, y selectedStop si coincide.
 */
internal class UpdateStopAddressTransform(
    private val stopId: String,
    private val newAddress: String,
    private val newLat: Double,
    private val newLng: Double,
) : (MapState) -> MapState {
    override fun invoke(st: MapState): MapState {
        // One mapper serves both lists, so allStops and displayedStops always receive identical
        // address and coordinates.
        val updater = StopAddressMapper(
            stopId = stopId,
            newAddress = newAddress,
            newLat = newLat,
            newLng = newLng,
        )
        // selectedStop is its own copy and gets the same id check. A null selection stays null,
        // and a different selected stop is left as is.
        return st.copy(
            allStops = st.allStops.map(updater),
            displayedStops = st.displayedStops.map(updater),
            selectedStop = st.selectedStop?.let { selected ->
                if (selected.id == stopId) selected.copy(
                    address = newAddress,
                    latitude = newLat,
                    longitude = newLng,
                ) else selected
            },
        )
    }
}
