/*
 * Saves a destination, then copies the same four values into map state.
 */
package com.elbelia.app.ui.viewmodels

suspend fun RealMapViewModel.setSavedDestination(
        label: String,
        address: String,
        lat: Double,
        lng: Double
) {
    // Salva destino no banco
    databaseManager.saveDestination(label, address, lat, lng)
    // Reached only if the save returns; an exception leaves state unchanged.
    update {
        copy(
                savedDestinationAddress = address,
                savedDestinationLat = lat,
                savedDestinationLng = lng,
                savedDestinationLabel = label
        )
    }
}
