/*
 * Turns a shared table of stop rows into a saved route and reports each phase through a state flow
 * the UI observes. setup checks that there is a header row plus data, reads columns by header
 * name, and builds StopData entries in a coroutine. It then reuses or creates a route in
 * DatabaseManager and reloads the route's stops. AnnotationManager corrects pin locations, the new
 * order is saved, and a polyline is requested under a timeout. The two distance helpers return the
 * great-circle distance between two points and the index of the route stop nearest to a given
 * stop.
 */
package com.elbelia.app.ui.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.elbelia.app.database.DatabaseManager
import com.elbelia.app.database.StopData
import com.elbelia.app.ui.components.Stop
import com.elbelia.app.utils.AnnotationManager
import com.elbelia.app.utils.RouteManager
import com.elbelia.app.utils.TokenManager

import kotlin.math.atan2
import kotlin.math.sqrt

import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class RouteSetupViewModel(
    application: Application
) : AndroidViewModel(application) {

    private val context = application.applicationContext

    private val databaseManager = DatabaseManager(context)
    private val tokenManager = TokenManager(context)
    /**
     * Built on the same database instance that databaseManager exposes, so the pin corrections and
     * the route writes share one store.
     */
    private val annotationManager = AnnotationManager(
        context,
        tokenManager,
        databaseManager.getDatabase()
    )

    /**
     * Starts Idle, moves through Loading messages, and ends in a single Done or Error per setup
     * call; only this class writes it.
     */
    private val _state = MutableStateFlow<RouteSetupState>(RouteSetupState.Idle)
    val state: StateFlow<RouteSetupState> = _state.asStateFlow()



    /**
     * Returns the index of the route stop closest to addStop. The strict less-than keeps the
     * earlier index when two distances tie, and an empty route gives 0.
     */
    private fun findBestInsertPosition(
        addStop: Stop,
        route: List<Stop>
    ): Int {

        if (route.isEmpty()) return 0

        var bestIndex = 0
        var bestDistance = Double.MAX_VALUE

        for (i in route.indices) {

            val distance = haversine(
                addStop.latitude,
                addStop.longitude,
                route[i].latitude,
                route[i].longitude
            )

            if (distance < bestDistance) {

                bestDistance = distance
                bestIndex = i
            }
        }

        return bestIndex
    }



    private fun haversine(
        lat1: Double,
        lon1: Double,
        lat2: Double,
        lon2: Double
    ): Double {

        // Earth's mean radius in metres, so the result is in metres: a difference of 1 degree of
        // latitude gives about 6371000 × π/180 ≈ 111195 m.
        val R = 6371000.0

        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)

        val a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.cos(Math.toRadians(lat1)) *
                Math.cos(Math.toRadians(lat2)) *
                Math.sin(dLon / 2) *
                Math.sin(dLon / 2)

        // Central angle in radians. Using atan2 keeps the result stable for nearly identical or
        // nearly opposite points.
        val c = 2 * atan2(sqrt(a), sqrt(1 - a))

        return R * c
    }



    fun setup(
        routeName: String,
        sharedData: List<List<String>>,
        serverRouteId: String? = null
    ) {

        // Row 0 is the header, so at least two rows are needed for one stop; the error is set at
        // once, without launching a coroutine.
        if (sharedData.size <= 1) {
            _state.value = RouteSetupState.Error("Dados inválidos")
            return
        }

        viewModelScope.launch {

            try {

                _state.value = RouteSetupState.Loading("Preparando paradas...")



                val headers = sharedData[0]

                // indexOf gives -1 for a missing header, and every cell read below then falls back
                // to a default.
                val seqIdx = headers.indexOf("Sequence")
                val addrIdx = headers.indexOf("Destination Address")
                val compIdx = headers.indexOf("Complemento")
                val bairroIdx = headers.indexOf("Bairro")
                val zipIdx = headers.indexOf("Zipcode")
                val latIdx = headers.indexOf("Latitude")
                val lngIdx = headers.indexOf("Longitude")



                val stops = mutableListOf<StopData>()

                for (i in 1 until sharedData.size) {

                    val row = sharedData[i]

                    // Coordinates that are missing or not numeric become 0.0 rather than dropping
                    // the row.
                    val lat =
                        (if (latIdx in row.indices && latIdx >= 0)
                            row[latIdx].toDoubleOrNull()
                        else null)
                            ?: 0.0

                    val lng =
                        (if (lngIdx in row.indices && lngIdx >= 0)
                            row[lngIdx].toDoubleOrNull()
                        else null)
                            ?: 0.0

                    val address =
                        if (addrIdx in row.indices && addrIdx >= 0)
                            row[addrIdx]
                        else ""

                    // Rows without an address are skipped, which is how stops can end up empty at
                    // the check below.
                    if (address.isBlank()) continue

                    // Sequence falls back to the data row's position. For example, the third data
                    // row becomes "3" even if earlier rows were skipped.
                    stops.add(
                        StopData(
                            address = address,
                            latitude = lat,
                            longitude = lng,
                            sequence = if (seqIdx in row.indices && seqIdx >= 0)
                                row[seqIdx]
                            else i.toString(),

                            zipcode = if (zipIdx in row.indices && zipIdx >= 0)
                                row[zipIdx]
                            else "",

                            complement = if (compIdx in row.indices && compIdx >= 0)
                                row[compIdx]
                            else "",

                            neighborhood = if (bairroIdx in row.indices && bairroIdx >= 0)
                                row[bairroIdx]
                            else ""
                        )
                    )
                }



                if (stops.isEmpty()) {
                    _state.value = RouteSetupState.Error("Nenhuma parada válida")
                    return@launch
                }



                _state.value = RouteSetupState.Loading("Salvando rota...")

                // A blank serverRouteId is treated like null. When a route with that id already
                // exists, only its id is used, and the parsed stops are not passed to the
                // database.
                val routeId = if (serverRouteId != null && serverRouteId.isNotBlank()) {

                    // 🔥 tenta achar existente
                    val existing = databaseManager.getRouteByServerId(serverRouteId)

                    if (existing != null) {

                        println("♻️ Reutilizando rota existente: ${existing.id}")

                        existing.id

                    } else {

                        println("🆕 Criando rota com serverRouteId")

                        databaseManager.createNewRoute(
                            routeName = routeName,
                            stopsData = stops,
                            color = "#007BFF",
                            serverRouteId = serverRouteId
                        )
                    }

                } else {

                    // 🔥 fallback (rota local)
                    println("🆕 Criando rota local (sem serverRouteId)")

                    databaseManager.createNewRoute(
                        routeName = routeName,
                        stopsData = stops,
                        color = "#007BFF",
                        serverRouteId = null
                    )
                }



                _state.value = RouteSetupState.Loading("Aplicando melhorias...")

                // Stops are reloaded from the database so that they carry stored ids, which
                // updateStopLocation needs.
                val routeData = databaseManager.loadStopsForRoute(routeId)
                if (routeData == null) {
                    _state.value = RouteSetupState.Error("Erro ao carregar paradas")
                    return@launch
                }

                val updatedStops =
                    annotationManager.applyPinCorrections(routeData.stops)

                // Pairs corrected and original stops by position and writes only those whose
                // latitude or longitude changed; zip stops at the shorter list.
                updatedStops.zip(routeData.stops).forEach { (corrected, original) ->
                    if (corrected.latitude != original.latitude || corrected.longitude != original.longitude) {
                        databaseManager.updateStopLocation(corrected.id, corrected.latitude, corrected.longitude, corrected.address)
                    }
                }
                // Persists the order of the corrected list, whether or not any coordinates
                // changed.
                databaseManager.updateStopsOptimizedOrder(updatedStops)



                _state.value = RouteSetupState.Loading("Calculando rota...")

                // The routing call is cut off after 8000 ms and yields null, which is handled the
                // same way as an empty polyline.
                val polyline = withTimeoutOrNull(8000) {
                    RouteManager.calculateFullRoute(updatedStops)
                }

                var usedFallback = false

                // Without a polyline nothing is saved for the route, but setup still finishes with
                // Done and osrmFailed set to true.
                if (polyline == null || polyline.isEmpty()) {

                    println("⚠️ fallback sem polyline")
                    usedFallback = true

                } else {

                    databaseManager.saveRoutePolyline(routeId, polyline)
                }



                _state.value = RouteSetupState.Done(
                    routeId = routeId,
                    osrmFailed = usedFallback
                )

            } catch (e: Exception) {

                // Any exception from parsing, the database or the routing call ends in Error,
                // using the exception message when it has one.
                _state.value = RouteSetupState.Error(
                    e.message ?: "Erro desconhecido"
                )
            }
        }
    }
}
