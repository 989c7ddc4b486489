/*
 * Saves the pending stops as a new route. It first loads stored pin corrections on the IO
 * dispatcher and moves any stop whose coordinates match one. It then creates the route, clears the
 * pending state, loads the route back into map state, organizes it and points the camera at its
 * first stop. The steps run in that order, and the dialog state is cleared before the route is
 * reloaded.
 */
package com.elbelia.app.ui.viewmodels

import com.google.android.gms.maps.model.LatLng
import com.elbelia.app.database.StopData
import com.elbelia.app.utils.PinCorrection

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ConfirmSaveRouteAction(
    private val model: RealMapViewModel,
    private val name: String
) {
    suspend fun run() {
        // Returns without any change when pendingStopsData does not cast to a list.
        val stops = model._state.value.pendingStopsData as? List<StopData> ?: return
        
        // Verificar correcciones de pin guardadas
        val corrections = withContext(Dispatchers.IO) {
            val list = ArrayList<PinCorrection>()
            // Every row is read, and each correction is marked autoApply whatever its stored
            // columns hold.
            val cursor = model.databaseManager.database.rawQuery("SELECT * FROM pin_corrections", null)
            cursor.use {
                while (it.moveToNext()) {
                    list.add(
                        PinCorrection(
                            id = it.getString(it.getColumnIndexOrThrow("id")),
                            latOld = it.getDouble(it.getColumnIndexOrThrow("lat_old")),
                            lngOld = it.getDouble(it.getColumnIndexOrThrow("lng_old")),
                            latNew = it.getDouble(it.getColumnIndexOrThrow("lat_new")),
                            lngNew = it.getDouble(it.getColumnIndexOrThrow("lng_new")),
                            country = it.getString(it.getColumnIndexOrThrow("country")),
                            state = it.getString(it.getColumnIndexOrThrow("state")),
                            city = it.getString(it.getColumnIndexOrThrow("city")),
                            autoApply = true
                        )
                    )
                }
            }
            list
        }
        
        val processedStops = if (corrections.isNotEmpty()) {
            // A correction applies only when its old latitude and longitude equal the stop's
            // exactly; when several match, the first one found wins.
            stops.map { streetInfo ->
                val applicableCorrection = corrections.find { correction ->
                    correction.latOld == streetInfo.latitude && correction.lngOld == streetInfo.longitude
                }
                if (applicableCorrection != null) {
                    println("📍 Pin correction aplicada: ${streetInfo.address}")
                    streetInfo.copy(
                        latitude = applicableCorrection.latNew,
                        longitude = applicableCorrection.lngNew
                    )
                } else {
                    streetInfo
                }
            }
        } else {
            stops
        }
        
        // A name that is empty or only whitespace is replaced by a suggested name.
        val finalName = if (name.isBlank()) model.suggestRouteName() else name
        val routeId = model.databaseManager.createNewRoute(finalName, processedStops, "#007BFF")
        model.databaseManager.cleanOldRoutes()
        
        model.update {
            copy(
                pendingStopsData = emptyList(),
                showSaveRouteDialog = false,
                activeRouteId = routeId
            )
        }
        
        // If the saved route cannot be loaded, the dialog is already closed and the pending stops
        // cleared, but the displayed stops and the loading flag stay as they were.
        val activeRoute = model.databaseManager.loadStopsForRoute(routeId) ?: return
        
        model.update {
            copy(
                displayedStops = activeRoute.stops,
                allStops = activeRoute.stops,
                isRouteImported = true,
                isLoading = false
            )
        }
        
        model.organizeNewRoute()
        
        // No camera command is sent when the loaded route has no stops.
        activeRoute.stops.firstOrNull()?.let {
            model._cameraCommand.tryEmit(
                CameraCommand.AnimateTo(
                    target = LatLng(it.latitude, it.longitude),
                    zoom = 14f
                )
            )
        }
    }
}
