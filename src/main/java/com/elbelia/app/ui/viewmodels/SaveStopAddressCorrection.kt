package com.elbelia.app.ui.viewmodels

import com.elbelia.app.ui.components.Stop

/**
 * Detecta la región de la nueva posición y guarda la corrección del pin
 * (coordenadas viejas de la parada → coordenadas nuevas).
 */
internal suspend fun RealMapViewModel.saveStopAddressCorrection(
    newLat: Double,
    newLng: Double,
    oldStop: Stop,
) {
    // The region is resolved from the new coordinates first, before the correction is stored.
    annotationManager.getOrDetectRegion(newLat, newLng)
    // Keyed by the stop's previous coordinates, so oldStop must be the stop as it was before the
    // edit.
    annotationManager.savePinCorrection(
        oldStop.latitude,
        oldStop.longitude,
        newLat,
        newLng,
    )
}
