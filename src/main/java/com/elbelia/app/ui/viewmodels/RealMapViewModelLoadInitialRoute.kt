/*
 * Loads the map screen's starting state: display settings and daily distance from tokenManager and
 * databaseManager, then the active route with its stops, annotations and pin corrections. It then
 * picks the selected stop, jumps the camera there, and loads the route polyline before syncing
 * with the server. Annotation and pin-correction syncing runs in a separate coroutine alongside
 * this load. When no local route exists, the route is fetched from the server instead.
 */
package com.elbelia.app.ui.viewmodels

import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.model.LatLng
import com.elbelia.app.utils.RouteManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal suspend fun RealMapViewModel.loadInitialRoute() {
    run {
        annotationManager.createTable()
        val hideRouteLine = tokenManager.getHideRouteLine()
        val navType = tokenManager.getNavType()
        val darkMap = tokenManager.getDarkMap()
        val useMiles = tokenManager.getUseMiles()
        val dailyKm = databaseManager.loadDailyKm().toFloat()
        update { copy(showRouteLine = !hideRouteLine, navType = navType ?: "internal", darkMapEnabled = darkMap, useMiles = useMiles, totalDailyMeters = dailyKm) }
        println("🔍 DB Version: " + databaseManager.database.version)
        // Launched before the route is read, so the annotation sync runs concurrently with the
        // rest of this load.
        viewModelScope.launch { loadInitialRouteBackground() }
        val localRoute = databaseManager.loadActiveRoute()
        if (localRoute == null) {
            println("📡 Sem rota local — buscando do servidor...")
            // With no local route, this waits one second, then asks the server and skips
            // everything below.
            delay(1000)
            syncLatestRouteFromServer()
            return
        }
        update { copy(currentRouteId = localRoute.id, currentRouteName = localRoute.name) }
        // If stops are missing or empty, this returns after setting only the route id and name, so
        // the camera does not move and no sync runs.
        val routeData = databaseManager.loadStopsForRoute(localRoute.id) ?: return
        if (routeData.stops.isEmpty()) return
        val stopsWithAnnotations = applyAnnotations(routeData.stops)
        val stops = annotationManager.applyPinCorrections(stopsWithAnnotations)
        update { copy(stops, stops, localRoute.isOptimized, true, false) }
        println("📂 Rota carregada: ${localRoute.name} com ${stops.size} paradas")
        // Selection order is the saved stop if it is still in the route, else the first pending
        // stop, else the last stop.
        val selected = databaseManager.loadLastSelectedStopId(localRoute.id)
            ?.let { lastId -> stops.firstOrNull { s -> s.id == lastId } }
            ?: stops.firstOrNull { s -> s.status == "pending" }
            ?: stops.lastOrNull()
        update { copy(selectedStop = selected) }
        println("🎯 Parada selecionada: ${selected?.address}")
        run {
            val target = selected ?: stops.lastOrNull()
            if (target != null) _cameraCommand.emit(CameraCommand.JumpTo(LatLng(target.latitude, target.longitude), localRoute.mapZoom))
        }
        // With the route line hidden, no polyline is loaded or calculated.
        if (!_state.value.showRouteLine) { syncWithServer(); return }
        val cached = databaseManager.loadRoutePolyline(localRoute.id)
        // An empty cached polyline counts as missing and is recalculated.
        if (cached != null && cached.isNotEmpty()) {
            update { copy(fullRoutePolyline = cached, polylineFromCache = true) }
            println("✅ Polyline carregada do banco (${cached.size} pontos)")
        } else {
            println("⚡ Calculando OSRM...")
            update { copy(isLoadingRoute = true) }
            val result = RouteManager.calculateFullRoute(stops)
            update { copy(fullRoutePolyline = result, isLoadingRoute = false) }
            // Only non-empty results are cached, so an empty calculation is retried on the next
            // load.
            if (result.isNotEmpty()) databaseManager.saveRoutePolyline(localRoute.id, result)
        }
        syncWithServer()
        return
    }
}

/**
 * Background part of the initial load: syncs the region's annotations and pin corrections with
 * the server and re-applies them to the stops already shown.
 */
internal suspend fun RealMapViewModel.loadInitialRouteBackground() {
    try {
        // Errors are logged here rather than thrown into the launched coroutine.
        reapplyPinCorrections()
    } catch (e: Exception) {
        println("⚠️ Anotações/pin corrections: ${e.message}")
    }
}
