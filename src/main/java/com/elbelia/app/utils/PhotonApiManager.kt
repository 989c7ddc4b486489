/*
 * Geocodes free-text queries against the public Photon service at photon.komoot.io and converts
 * its GeoJSON feature list into AddressSuggestion objects. Both entry points run the blocking HTTP
 * read on Dispatchers.IO and parse results the same way. The nearby variant also sends a centre
 * point so that results close to it rank first. Queries under three characters, a missing features
 * array and any exception from the request or JSON parsing all return an empty list, so callers
 * never see an error. Features lacking usable coordinates or any address text are dropped one by
 * one.
 */
package com.elbelia.app.utils

import android.util.Log
import com.elbelia.app.models.AddressSuggestion
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object PhotonApiManager {

    /**
     * Must be called from a coroutine. withContext moves the work to the IO pool and returns its
     * result to the caller's context.
     */
    suspend fun searchAddress(query: String, limit: Int = 8): List<AddressSuggestion> {
        return withContext(Dispatchers.IO) {
            // The length check alone would also cover the empty case. With "ab" the method returns
            // without any network call.
            if (query.isEmpty() || query.length < 3) return@withContext emptyList()

            return@withContext try {
                // URLEncoder uses form encoding, so spaces become '+', which query strings accept.
                // limit is inserted unchecked.
                val encoded = URLEncoder.encode(query, "UTF-8")
                val url = "https://photon.komoot.io/api/?q=$encoded&limit=$limit"
                // readText blocks until the whole response body has been read. Network failures
                // surface as exceptions handled by the catch below.
                val json = URL(url).readText()
                val root = JSONObject(json)
                // The labelled return exits the withContext block directly with an empty list,
                // skipping the loop.
                val features = root.optJSONArray("features") ?: return@withContext emptyList()

                val suggestions = mutableListOf<AddressSuggestion>()

                for (i in 0 until features.length()) {
                    val feature = features.getJSONObject(i)

                    // Pegar propriedades e geometria
                    val properties = feature.optJSONObject("properties") ?: continue
                    // A feature missing properties, geometry or a coordinates array is skipped
                    // without affecting the others.
                    val geometry = feature.optJSONObject("geometry") ?: continue
                    val coordinates = geometry.optJSONArray("coordinates") ?: continue

                    if (coordinates.length() < 2) continue

                    // GeoJSON stores positions as [longitude, latitude], so index 0 is the
                    // longitude.
                    val lng = coordinates.getDouble(0)
                    val lat = coordinates.getDouble(1)

                    // ✅ Extrair campos das PROPERTIES
                    val street = properties.optString("street", "")
                    // optString with "" turns absent fields into empty strings, which the checks
                    // below rely on.
                    val houseNumber = properties.optString("housenumber", "")
                    val city = properties.optString("city", "")
                    val state = properties.optString("state", "")
                    val name = properties.optString("name", "")

                    // ✅ Montar displayName
                    val displayName = when {
                        // A name equal to the street is ignored so that the house number can be
                        // shown. With street "Main St", housenumber "5" and name "Main St", the
                        // result is "Main St, 5". With every field empty, the result is an empty
                        // city string.
                        name.isNotEmpty() && name != street -> name
                        street.isNotEmpty() && houseNumber.isNotEmpty() -> "$street, $houseNumber"
                        street.isNotEmpty() -> street
                        else -> city
                    }

                    // ✅ Montar fullAddress
                    val fullAddress = buildString {
                        // Each separator is added only when text already precedes it. Street "Main
                        // St", number "5", city "Town" and state "ST" give "Main St, 5 - Town,
                        // ST". A city alone gives just "Town".
                        if (street.isNotEmpty()) {
                            append(street)
                            if (houseNumber.isNotEmpty()) {
                                append(", $houseNumber")
                            }
                        }
                        if (city.isNotEmpty()) {
                            if (isNotEmpty()) append(" - ")
                            append(city)
                        }
                        if (state.isNotEmpty()) {
                            if (isNotEmpty()) append(", ")
                            append(state)
                        }
                    }

                    // Results at exactly 0.0 latitude or longitude are dropped. So are results
                    // with only a name and no street, city or state, even though their displayName
                    // is not empty.
                    if (lat != 0.0 && lng != 0.0 && fullAddress.isNotEmpty()) {
                        // Empty city, state and postcode become null. original repeats
                        // fullAddress.
                        suggestions.add(
                            AddressSuggestion(
                                displayName = displayName,
                                fullAddress = fullAddress,
                                city = city.takeIf { it.isNotEmpty() },
                                state = state.takeIf { it.isNotEmpty() },
                                postcode = properties.optString("postcode", "").takeIf { it.isNotEmpty() },
                                latitude = lat,
                                longitude = lng,
                                original = fullAddress
                            )
                        )
                    }
                }

                suggestions
            } catch (e: Exception) {
                // Every exception ends here: invalid URLs, network errors, non-JSON bodies and
                // malformed array elements alike. The whole search then yields an empty list, even
                // if some features were already parsed.
                Log.e("PhotonAPI", "❌ Erro na busca: ${e.message}")
                emptyList()
            }
        }
    }

    /**
     * Busca endereços ao redor de uma coordenada (prioriza resultados próximos)
     */
    suspend fun searchAddressNearby(
        query: String,
        centerLat: Double,
        centerLon: Double,
        limit: Int = 8
    ): List<AddressSuggestion> {
        // Uses the same query guard, parsing, filtering and error handling as searchAddress; only
        // the request URL differs.
        return withContext(Dispatchers.IO) {
            if (query.isEmpty() || query.length < 3) return@withContext emptyList()

            return@withContext try {
                val encoded = URLEncoder.encode(query, "UTF-8")
                // lat e lon para priorizar proximidade
                val url = "https://photon.komoot.io/api/?q=$encoded&lat=$centerLat&lon=$centerLon&limit=$limit"
                // The centre coordinates are inserted with Double.toString, which always uses a
                // dot as the decimal separator, so -23.5 is sent as lat=-23.5 in any locale.
                val json = URL(url).readText()
                val root = JSONObject(json)
                val features = root.optJSONArray("features") ?: return@withContext emptyList()

                val suggestions = mutableListOf<AddressSuggestion>()

                for (i in 0 until features.length()) {
                    val feature = features.getJSONObject(i)
                    val properties = feature.optJSONObject("properties") ?: continue
                    val geometry = feature.optJSONObject("geometry") ?: continue
                    val coordinates = geometry.optJSONArray("coordinates") ?: continue

                    if (coordinates.length() < 2) continue

                    // Index 0 is longitude and index 1 latitude, following GeoJSON order.
                    val lng = coordinates.getDouble(0)
                    val lat = coordinates.getDouble(1)

                    val street = properties.optString("street", "")
                    val houseNumber = properties.optString("housenumber", "")
                    val city = properties.optString("city", "")
                    val state = properties.optString("state", "")
                    val name = properties.optString("name", "")

                    val displayName = when {
                        // A name equal to the street falls through, so the street with its number
                        // is shown instead.
                        name.isNotEmpty() && name != street -> name
                        street.isNotEmpty() && houseNumber.isNotEmpty() -> "$street, $houseNumber"
                        street.isNotEmpty() -> street
                        else -> city
                    }

                    val fullAddress = buildString {
                        if (street.isNotEmpty()) {
                            append(street)
                            if (houseNumber.isNotEmpty()) append(", $houseNumber")
                        }
                        if (city.isNotEmpty()) {
                            if (isNotEmpty()) append(" - ")
                            append(city)
                        }
                        if (state.isNotEmpty()) {
                            if (isNotEmpty()) append(", ")
                            append(state)
                        }
                    }

                    // Suggestions are kept only with nonzero coordinates and some composed address
                    // text, as in searchAddress.
                    if (lat != 0.0 && lng != 0.0 && fullAddress.isNotEmpty()) {
                        suggestions.add(
                            AddressSuggestion(
                                displayName = displayName,
                                fullAddress = fullAddress,
                                city = city.takeIf { it.isNotEmpty() },
                                state = state.takeIf { it.isNotEmpty() },
                                postcode = properties.optString("postcode", "").takeIf { it.isNotEmpty() },
                                latitude = lat,
                                longitude = lng,
                                original = fullAddress
                            )
                        )
                    }
                }

                suggestions
            } catch (e: Exception) {
                // Any failure gives an empty list, discarding any suggestions collected before the
                // error.
                Log.e("PhotonAPI", "❌ Erro na busca: ${e.message}")
                emptyList()
            }
        }
    }
}
