package com.elbelia.app.ui.viewmodels

import com.elbelia.app.ui.components.Stop

/**
 * Mapper que aplica la nueva dirección y coordenadas a la parada con
 * [stopId]; cualquier otra parada pasa sin cambios.
 */
internal class StopAddressMapper(
    private val stopId: String,
    private val newAddress: String,
    private val newLat: Double,
    private val newLng: Double,
) : (Stop) -> Stop {
    /**
     * Matching is by id only. With no match the list comes back unchanged; every stop sharing the
     * id is updated.
     */
    override fun invoke(it: Stop) =
        if (it.id == stopId) it.copy(
            address = newAddress,
            latitude = newLat,
            longitude = newLng,
        ) else it
}
