package com.elbelia.app.ui.viewmodels

import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.model.LatLng
import com.elbelia.app.utils.RouteManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private suspend fun RealMapViewModel.loadInitialRoute(): Unit {
    run {
        annotationManager.createTable()
        val hideRouteLine = tokenManager.getHideRouteLine()
        val navType = tokenManager.getNavType()
        val darkMap = tokenManager.getDarkMap()
        val useMiles = tokenManager.getUseMiles()
        val dailyKm = databaseManager.loadDailyKm().toFloat()
        update { it.copy(showRouteLine = hideRouteLine, navType = navType, darkMap = darkMap, useMiles = useMiles, dailyKm = dailyKm) }
        println("🔍 DB Version: " + databaseManager.database.version)
        viewModelScope.launch { loadInitialRouteBackground() }
        val localRoute = databaseManager.loadActiveRoute()
        // Without a local route, nothing else loads here and the route comes from the server.
        if (localRoute == null) {
            println("📡 Sem rota local — buscando do servidor...")
            delay(1000)
            syncLatestRouteFromServer()
            return
        }
        update { it.copy(routeId = localRoute.id) }
        val routeData = databaseManager.loadStopsForRoute(localRoute.id) ?: return
        if (routeData.stops.isEmpty()) return
        val stopsWithAnnotations = applyAnnotations(routeData.stops)
        // Pin corrections run after annotations, on the annotated stops.
        val stops = annotationManager.applyPinCorrections(stopsWithAnnotations)
        update { it.copy(stops, stops, localRoute.isOptimized, true, false) }
        println("📂 Rota carregada: ${localRoute.name} com ${stops.size} paradas")
        // Selection falls back in order: the last selected stop if it is still in the route, then
        // the first pending stop, then the last stop.
        val selected = databaseManager.loadLastSelectedStopId(localRoute.id)
            ?.let { lastId -> stops.firstOrNull { s -> s.id == lastId } }
            ?: stops.firstOrNull { s -> s.status == "pending" }
            ?: stops.lastOrNull()
        update { it.copy(selectedStop = selected) }
        println("🎯 Parada selecionada: ${selected?.address}")
        run {
            val target = selected ?: stops.lastOrNull()
            if (target != null) _cameraCommand.emit(CameraCommand.JumpTo(LatLng(target.latitude, target.longitude), localRoute.mapZoom))
        }
        // With showRouteLine false, the polyline is neither loaded nor calculated, but the server
        // sync still runs.
        if (!_state.value.showRouteLine) { syncWithServer(); return }
        val cached = databaseManager.loadRoutePolyline(localRoute.id)
        if (cached != null && cached.isNotEmpty()) {
            update { it.copy(routePolyline = cached, polylineFromCache = true) }
            println("✅ Polyline carregada do banco (${cached.size} pontos)")
        } else {
            println("⚡ Calculando OSRM...")
            update { it.copy(isCalculatingRoute = true) }
            val result = RouteManager.calculateFullRoute(stops)
            update { it.copy(routePolyline = result, isCalculatingRoute = false) }
            // Only a non-empty polyline is stored, so an empty result is recalculated on the next
            // load.
            if (result.isNotEmpty()) databaseManager.saveRoutePolyline(localRoute.id, result)
        }
        syncWithServer()
        return
    }
}
