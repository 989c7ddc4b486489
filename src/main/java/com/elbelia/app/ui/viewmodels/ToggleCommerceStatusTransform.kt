package com.elbelia.app.ui.viewmodels

import com.elbelia.app.ui.components.Stop

/**
 * Transform que actualiza `isCommerce` de la parada dentro de ambas listas
 * (`allStops` y `displayedStops`) del estado y en la parada seleccionada.
 */
internal class ToggleCommerceStatusTransform(
    private val isCommerce: Boolean,
    private val stop: Stop,
) : (MapState) -> MapState {
    /**
     * One mapper instance is shared by both lists, so allStops and displayedStops get the same
     * update. selectedStop gets the flag only when it is the toggled stop.
     */
    override fun invoke(st: MapState): MapState {
        val updater = CommerceStatusMapper(stop = stop, isCommerce = isCommerce)
        return st.copy(
            allStops = st.allStops.map(updater),
            displayedStops = st.displayedStops.map(updater),
            selectedStop = st.selectedStop?.let(updater),
        )
    }
}
