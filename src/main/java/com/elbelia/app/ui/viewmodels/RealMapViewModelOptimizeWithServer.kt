/*
 * Posts the stops to a remote optimizer as JSON and returns them in the order the server picks.
 * Each stop is sent as id, lat and lng, with optional start and end ids, and a bearer token is
 * attached when one exists. A non-success response, a missing body or any exception yields null,
 * so callers treat null as failure.
 */
package com.elbelia.app.ui.viewmodels

import com.elbelia.app.ui.components.Stop

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONArray
import org.json.JSONObject

internal suspend fun RealMapViewModel.optimizeWithServer(
    stops: List<Stop>,
    startId: String?,
    endId: String?
): List<Stop>? {
    return try {
        val arr = JSONArray()
        stops.forEach { s ->
            arr.put(
                JSONObject().apply {
                    put("id", s.id)
                    put("lat", s.latitude)
                    put("lng", s.longitude)
                }
            )
        }

        val bodyJson = JSONObject().apply {
            put("stops", arr)
            if (startId != null) put("start_id", startId)
            if (endId != null) put("end_id", endId)
        }

        val token = tokenManager.getTokenNow()
        val request = Request.Builder()
            .url("https://optimizer.example/api/optimize")
            .post(bodyJson.toString().toRequestBody("application/json".toMediaType()))
            .apply { if (!token.isNullOrEmpty()) addHeader("Authorization", "Bearer $token") }
            .build()

        // execute() blocks the calling thread, and this function does not switch dispatchers
        // itself.
        val response = optimizerClient.newCall(request).execute()
        // Closing the response releases the connection on this early return.
        if (!response.isSuccessful) { response.close(); return null }

        val json = response.body?.string() ?: return null
        val orderedIds = JSONObject(json).getJSONArray("ordered_ids")

        // Reorders the stops following the ids returned by the server, skipping unknown ids
        val byId = stops.associateBy { it.id }
        val reordered = mutableListOf<Stop>()
        // Unknown ids are skipped and stops the server leaves out are dropped: for stops A, B and
        // C with ordered_ids [C, X, A], the result is [C, A].
        for (i in 0 until orderedIds.length()) {
            byId[orderedIds.getString(i)]?.let { reordered.add(it) }
        }
        reordered
    } catch (e: Exception) {
        println("⚠️ optimizeWithServer falhou: ${e.message}")
        null
    }
}
