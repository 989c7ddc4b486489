/*
 * Pushes the view model's current stops and full route polyline to the server as one PUT.
 * syncStopsToServer reads both from _state, maps the local route id to its server id, gets a
 * token, builds the request with stopsSyncRequest and runs it synchronously. isSyncingToServer
 * stays true for the whole attempt. Failures are printed and swallowed, not thrown.
 */
package com.elbelia.app.ui.viewmodels

import com.elbelia.app.ui.components.Stop
import com.google.android.gms.maps.model.LatLng
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun RealMapViewModel.syncStopsToServer() {
    // The finally block clears this flag on every exit, including the early returns for a missing
    // id or token.
    isSyncingToServer = true
    try {
        val stops = _state.value.allStops
        val dbRouteId = _state.value.currentRouteId
        // With no server id mapped for the route, nothing is sent; the function just returns.
        val serverRouteId = databaseManager.getServerRouteId(dbRouteId) ?: run {
            println("❌ syncStops: serverRouteId null")
            return
        }
        val token = tokenManager.getTokenNow() ?: run {
            println("❌ syncStops: token null")
            return
        }

        println("📡 syncStops: stops=${stops.size} polyline=${_state.value.fullRoutePolyline.size} pontos")
        val request = stopsSyncRequest(serverRouteId, token, stops, _state.value.fullRoutePolyline)

        // execute blocks until a response arrives, so callers must not be on the main thread; the
        // response is closed unread.
        optimizerClient.newCall(request).execute().close()
        println("✅ Stops sincronizados: ${stops.size}")
    } catch (e: Exception) {
        println("⚠️ Erro sync stops: ${e.message}")
    } finally {
        isSyncingToServer = false
    }
}

/**
 * The PUT of a route's stops, in the given order, and its line to the server route; DatabaseManager's
 * push sends the same request.
 */
internal fun stopsSyncRequest(serverRouteId: String, token: String, stops: List<Stop>, polyline: List<LatLng>): Request {
    val stopsArray = org.json.JSONArray()
    stops.forEachIndexed { index, stop ->
        stopsArray.put(org.json.JSONObject().apply {
            put("id", stop.id)
            put("Sequence", stop.sequence)
            put("Destination Address", stop.address)
            put("Latitude", stop.latitude)
            put("Longitude", stop.longitude)
            put("Complemento", stop.complement)
            put("Bairro", stop.neighborhood)
            put("Zipcode", stop.zipcode)
            // Status becomes two booleans, so any status other than these two sends both as false.
            put("delivered", stop.status == "delivered")
            put("skipped", stop.status == "skipped")
            put("is_commerce", stop.is_commerce)
            // optimized_order is the stop's position in the list given, for example 0 for the
            // first, and is sent alongside the stop's own sequence value.
            put("optimized_order", index)
        })
    }

    val polylineArray = org.json.JSONArray()
    polyline.forEach { point ->
        polylineArray.put(org.json.JSONObject().apply {
            put("lat", point.latitude)
            put("lng", point.longitude)
        })
    }

    // The body has the shape {"stops": [...], "polyline": [{"lat", "lng"}, ...]}.
    val body = org.json.JSONObject().apply {
        put("stops", stopsArray)
        put("polyline", polylineArray)
    }.toString()
        .toRequestBody("application/json".toMediaType())

    return Request.Builder()
        .url("https://routes.example/api/routes/$serverRouteId/stops")
        .put(body)
        .addHeader("Authorization", "Bearer $token")
        .build()
}
