/*
 * Writes a route's points as a JSON array of {lat, lng} objects into routes.polyline_data,
 * replacing any earlier value; exceptions are only printed, so callers never learn of a failure.
 */
package com.elbelia.app.database

import com.google.android.gms.maps.model.LatLng
import org.json.JSONArray
import org.json.JSONObject

suspend fun DatabaseManager.saveRoutePolyline(polylinePoints: List<LatLng>, routeId: String) {
    try {
        val polylineJson = JSONArray().apply {
            polylinePoints.forEach { latlng ->
                put(JSONObject().apply {
                    put("lat", latlng.latitude)
                    put("lng", latlng.longitude)
                })
            }
        }

        // An unknown routeId matches no row and changes nothing, without raising an error.
        db.execSQL(
            "UPDATE routes SET polyline_data = ? WHERE id = ?",
            arrayOf(polylineJson.toString(), routeId)
        )
        println("✅ Polyline OSRM salva: $routeId com ${polylinePoints.size} pontos")
    } catch (e: Exception) {
        println("❌ Erro ao salvar polyline: ${e.message}")
    }
}
