package com.elbelia.app.ui.viewmodels

import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Corpo suspenso de [RealMapViewModel.loadSavedRoute] (ext. sobre a VM).
 */
internal suspend fun RealMapViewModel.loadSavedRoute(routeId: String) {
    // Mostra loading
    update(clearedRouteLoadingState)

    // Ativar rota no servidor em background (não bloqueia a UI)
    val serverRouteId = withContext(Dispatchers.IO) { loadServerRouteId(routeId) }
    if (serverRouteId != null) {
        // withContext suspends until activation finishes, so local stops load only afterwards.
        withContext(Dispatchers.IO) { activateRouteOnServer(serverRouteId) }
    }

    // Without stored stops, only the loading flag is cleared; settingsLoaded stays false.
    val routeWithStops = databaseManager.loadStopsForRoute(routeId) ?: run {
        update(noRouteState)
        return
    }
    // A route with no stored polyline still displays, with an empty line.
    val polyline = databaseManager.loadRoutePolyline(routeId) ?: emptyList()

    update(savedRouteState(routeWithStops, routeId, polyline))

    // Centraliza a câmera na primeira parada
    routeWithStops.stops.firstOrNull()?.let { stop ->
        _cameraCommand.tryEmit(
            CameraCommand.AnimateTo(LatLng(stop.latitude, stop.longitude), 13f)
        )
    }
}
