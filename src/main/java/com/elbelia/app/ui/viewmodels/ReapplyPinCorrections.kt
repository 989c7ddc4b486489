package com.elbelia.app.ui.viewmodels

/**
 * Sincroniza las anotaciones y las correcciones de pin de la región actual y
 * re-aplica las correcciones sobre las paradas que ya están cargadas en memoria.
 *
 * La región sale de `tokenManager` o, si no hay, se detecta a partir de la
 * ubicación del usuario; sin ninguna de las dos no se hace nada.
 */
internal suspend fun RealMapViewModel.reapplyPinCorrections() {
    // The stored region wins. Detection runs only when none is stored and a user location exists;
    // with neither, the function returns.
    val region = tokenManager.getRegion()
        ?: _userLocation.value?.let { loc ->
            annotationManager.getOrDetectRegion(loc.latitude, loc.longitude)
        }
        ?: return
    val (state, city, country) = region
    // Local changes are pushed before anything is downloaded.
    annotationManager.syncToServer()
    // Sin fecha de última sincronización se descargan las anotaciones completas
    if (tokenManager.getAnnotationsLastSync().isEmpty()) {
        annotationManager.syncFromServer(state, city, country)
    }
    // Pin corrections are downloaded on every call, whatever the last sync date.
    annotationManager.syncPinCorrectionsFromServer(state, city, country)
    val current = _state.value.displayedStops
    // With no displayed stops the state is never updated.
    if (current.isEmpty()) return
    val corrected = annotationManager.applyPinCorrections(current)
    // Both lists are replaced by the corrected displayedStops, so allStops ends up equal to it.
    update(PinCorrectionsTransform(corrected))
    println("🔄 Pin corrections reaplicadas: ${corrected.size} paradas")
}
