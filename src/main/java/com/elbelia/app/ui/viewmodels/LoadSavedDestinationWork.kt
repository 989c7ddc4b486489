package com.elbelia.app.ui.viewmodels

import com.elbelia.app.database.UserDestination
import com.google.android.gms.maps.model.LatLng

/**
 * Corpo suspenso de [RealMapViewModel.loadSavedDestination] (ext. sobre a VM).
 */
internal suspend fun RealMapViewModel.loadSavedDestinationWork() {
    // Prioridade 1: destino salvo pelo usuário
    val destinations = databaseManager.loadDestinations()
    val firstDest: UserDestination? = destinations.firstOrNull()
    // A saved destination takes priority; returning here means the GPS location is neither saved
    // nor applied.
    if (firstDest != null) {
        update(savedDestinationState(firstDest))
        return
    }

    // Prioridade 2: localização GPS atual como destino padrão
    val userPt = _userLocation.value ?: return
    // Reached only with a known location; otherwise the function returned without changing state.
    val address = getAddressFromLocation(userPt.latitude, userPt.longitude)
        ?: "Lat: ${userPt.latitude}, Lng: ${userPt.longitude}"
    databaseManager.saveDestination("Minha localização", address, userPt.latitude, userPt.longitude)
    update(savedLocationState(userPt, address))
}

/** A saved destination shown as the route's end. */
internal fun savedDestinationState(dest: UserDestination): StateAction = {
    it.copy(savedDestAddress = dest.address, savedDestLabel = dest.label, savedDestLat = dest.lat,
        savedDestLng = dest.lng, showDestButton = true)
}

/** The GPS position, saved as "Minha localização", shown as the route's end. */
internal fun savedLocationState(latLng: LatLng, address: String): StateAction = {
    it.copy(savedDestAddress = address, savedDestLabel = "Minha localização", savedDestLat = latLng.latitude,
        savedDestLng = latLng.longitude, showDestButton = true)
}
