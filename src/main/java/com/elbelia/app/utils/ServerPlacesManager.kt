/*
 * Calls two HTTP GET endpoints of a places server: one geocodes a full address into a Location,
 * and the other autocompletes typed text into a list of AddressSuggestion. Both functions switch
 * to the IO dispatcher and run the call synchronously on one shared OkHttp client. They parse the
 * JSON body with org.json. A non-2xx status, network error or parse error is logged and returned
 * as null or an empty list rather than thrown.
 */
package com.elbelia.app.utils

import android.util.Log
import com.elbelia.app.models.AddressSuggestion
import com.elbelia.app.models.Location
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

object ServerPlacesManager {

    private const val BASE_URL = "https://places-server.example"

    /**
     * Both calls share this client, so connections are pooled, and each timeout limits a stalled
     * connect or read to ten seconds.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, java.util.concurrent.TimeUnit.SECONDS)
        .readTimeout(10, java.util.concurrent.TimeUnit.SECONDS)
        .build()

    /**
     * Geocoding direto de um endereço completo.
     */
    suspend fun geocodeFullAddress(fullAddress: String): Location? = withContext(Dispatchers.IO) {
        try {
            // Encoding keeps spaces, commas and accents from breaking the query string, and
            // URLEncoder turns a space into '+'.
            val encoded = java.net.URLEncoder.encode(fullAddress, "UTF-8")
            val url = "$BASE_URL/api/places/geocode?address=$encoded"

            val request = Request.Builder().url(url).get().build()
            val response = client.newCall(request).execute()

            // The connection is freed by closing here, because the body is never read on this
            // path.
            if (!response.isSuccessful) { response.close(); Log.e("ServerPlaces", "❌ HTTP ${response.code}"); return@withContext null }

            // An absent body becomes an empty string, which JSONObject rejects with an exception,
            // so the catch returns null. A missing latitude, longitude or address key throws the
            // same way.
            val json = JSONObject(response.body?.string() ?: "")
            Location(
                latitude = json.getDouble("latitude"),
                longitude = json.getDouble("longitude"),
                address = json.getString("address")
            )

        } catch (e: Exception) {
            Log.e("ServerPlaces", "❌ Erro: ${e.message}", e)
            null
        }
    }

    /**
     * Autocomplete de endereço via servidor.
     *
     * @param query Texto digitado pelo usuário
     * @param lat Latitude atual
     * @param lng Longitude atual
     * @return Lista de AddressSuggestion
     */
    suspend fun searchAddress(
        query: String,
        lat: Double,
        lng: Double
    ): List<AddressSuggestion> = withContext(Dispatchers.IO) {
        try {
            // Fewer than three characters, such as "Ru", returns an empty list without sending any
            // request.
            if (query.length < 3) return@withContext emptyList()

            val encoded = java.net.URLEncoder.encode(query, "UTF-8")
            val url = "$BASE_URL/api/places/autocomplete?query=$encoded&lat=$lat&lng=$lng"

            val request = Request.Builder().url(url).get().build()
            val response = client.newCall(request).execute()

            if (!response.isSuccessful) {
                Log.e("ServerPlaces", "❌ HTTP ${response.code}")
                response.close()
                return@withContext emptyList()
            }

            val json = JSONObject(response.body?.string() ?: return@withContext emptyList())
            // A body without a results array counts as no matches. An entry that is not an object
            // throws, and the catch then turns the whole result into an empty list.
            val results = json.optJSONArray("results") ?: return@withContext emptyList()

            val suggestions = mutableListOf<AddressSuggestion>()
            for (i in 0 until results.length()) {
                // City, state and postcode use optString with no fallback, which in org.json
                // yields an empty string when the key is missing.
                val item = results.getJSONObject(i)
                // Missing coordinates default to 0.0, so such suggestions are kept rather than
                // dropped; original repeats address.
                suggestions.add(
                    AddressSuggestion(
                        displayName = item.optString("title", ""),
                        fullAddress = item.optString("address", ""),
                        city = item.optString("city"),
                        state = item.optString("state"),
                        postcode = item.optString("postalCode"),
                        latitude = item.optDouble("latitude", 0.0),
                        longitude = item.optDouble("longitude", 0.0),
                        original = item.optString("address", "")
                    )
                )
            }

            suggestions

        } catch (e: Exception) {
            Log.e("ServerPlaces", "❌ Erro: ${e.message}", e)
            emptyList()
        }
    }
}
