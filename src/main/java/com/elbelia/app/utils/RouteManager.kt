/*
 * Turns an ordered list of stops into a drawable road polyline, and measures, orients and checks
 * positions against such polylines. calculateFullRoute asks a GraphHopper proxy first, then the
 * OSRM demo service, and finally falls back to straight lines between the stops. Lists with more
 * than CHUNK_SIZE stops are split into overlapping chunks whose polylines are stitched into one.
 * getOSRMRoute and getRouteWithDistance reuse the same fetchers for a single two-point leg, and
 * the latter also returns its length in meters. calculateDistance is the shared haversine kernel
 * behind route length and off-route detection.
 */
package com.elbelia.app.utils

import com.google.android.gms.maps.model.LatLng
import com.elbelia.app.ui.components.Stop
import com.elbelia.app.ui.viewmodels.nearestPointOnSegment
import java.net.URL
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

/**
 * Holds only constants and no mutable state, so its functions keep nothing between calls.
 */
object RouteManager {

    private const val GRAPHHOPPER_PROXY = "https://routes.example/api/route/polyline"
    private const val OSRM_BASE_URL = "https://router.project-osrm.org/route/v1/driving"
    /**
     * Stop lists above 50 are split into groups of 49, so each chunk plus the stop carried over
     * from the previous chunk stays at 50 points.
     */
    private const val CHUNK_SIZE = 50
    /**
     * Applied by the callers through withTimeoutOrNull around the whole GraphHopper attempt,
     * including every chunk, retry and pause. It is not a limit on each single request.
     */
    private const val GRAPHHOPPER_TIMEOUT_MS = 15_000L
    private const val OSRM_TIMEOUT_MS = 10_000L

    // =========================================
    // Calcular distância entre dois pontos (km)
    // =========================================
    fun calculateDistance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        // The haversine formula on a sphere: one degree of latitude gives 6371 × π / 180 ≈ 111.19
        // km.
        val r = 6371.0 // raio da Terra em km
        val latDiff = Math.toRadians(lat2 - lat1)
        val lonDiff = Math.toRadians(lon2 - lon1)
        val a = sin(latDiff / 2) * sin(latDiff / 2) +
                cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) *
                sin(lonDiff / 2) * sin(lonDiff / 2)
        val c = 2 * atan2(sqrt(a), sqrt(1 - a))
        return r * c
    }

    // =========================================
    // Decodificar polyline
    // =========================================
    private fun decodePolyline(encoded: String, precision: Double = 1e5): List<LatLng> {
        // Reads the encoded polyline format: each coordinate is a signed delta from the previous
        // point, written as 5-bit groups.
        val points = mutableListOf<LatLng>()
        var lat = 0
        var lng = 0
        var index = 0

        while (index < encoded.length) {
            var b: Int
            var shift = 0
            var result = 0
            do {
                // Each character minus 63 yields six bits. The low five are payload, placed at
                // increasing shifts, and bit 0x20 means another group follows.
                b = encoded[index++].code - 63
                result = result or ((b and 0x1f) shl shift)
                shift += 5
            } while (b >= 0x20)
            // Undoes the zigzag sign encoding, so result 4 becomes +2 and result 3 becomes -2. lat
            // is then the running sum of the deltas.
            lat += if ((result and 1) != 0) (result shr 1).inv() else result shr 1

            shift = 0
            result = 0
            do {
                b = encoded[index++].code - 63
                result = result or ((b and 0x1f) shl shift)
                shift += 5
            } while (b >= 0x20)
            lng += if ((result and 1) != 0) (result shr 1).inv() else result shr 1

            // Divides the integer sum by the precision, so with 1e5 a sum of 3850000 becomes 38.5
            // degrees.
            points.add(LatLng(lat / precision, lng / precision))
        }
        return points
    }

    // =========================================
    // OSRM demo — fallback
    // =========================================
    private suspend fun fetchOSRM(stops: List<Stop>): List<LatLng> {
        // Chunks hold at most 49 + 1 = 50 stops, so the call back into fetchOSRM from
        // fetchOSRMChunks never splits again.
        if (stops.size > CHUNK_SIZE) return fetchOSRMChunks(stops)

        return withContext(Dispatchers.IO) {
            try {
                // OSRM takes longitude before latitude, with points separated by semicolons.
                val coords = stops.joinToString(";") { "${it.longitude},${it.latitude}" }
                val url = "$OSRM_BASE_URL/$coords?overview=full&geometries=geojson"
                val json = URL(url).readText()
                val root = JSONObject(json)
                val routes = root.getJSONArray("routes")

                if (routes.length() == 0) return@withContext listOf()

                val geometry = routes
                    .getJSONObject(0)
                    .getJSONObject("geometry")
                    .getJSONArray("coordinates")

                val polyline = mutableListOf<LatLng>()
                for (i in 0 until geometry.length()) {
                    val point = geometry.getJSONArray(i)
                    // GeoJSON pairs are [longitude, latitude], so index 1 becomes the LatLng
                    // latitude.
                    polyline.add(LatLng(point.getDouble(1), point.getDouble(0)))
                }
                polyline
            } catch (e: Exception) {
                android.util.Log.e("RouteManager", "❌ OSRM erro: ${e.message}")
                listOf()
            }
        }
    }

    private suspend fun fetchOSRMChunks(stops: List<Stop>): List<LatLng> {
        val fullPolyline = mutableListOf<LatLng>()
        // Example: 120 stops give chunks of 49, 49 and 22. The second and third chunks are sent as
        // 50 and 23 points once the carried-over stop is added.
        val chunks = stops.chunked(CHUNK_SIZE - 1)
        println("📦 OSRM fallback: ${stops.size} paradas em ${chunks.size} chunks")

        for (index in chunks.indices) {
            // Each chunk after the first starts from the previous chunk's last stop, so the road
            // between the two chunks is routed too.
            val chunk = if (fullPolyline.isNotEmpty()) listOf(chunks[index - 1].last()) + chunks[index]
                        else chunks[index]
            var retryCount = 0
            var chunkPolyline = listOf<LatLng>()

            // A chunk gets up to three tries, 2 s apart. A chunk still empty after that adds
            // nothing, and the next chunk is routed from its own predecessor's last stop.
            while (retryCount < 3 && chunkPolyline.isEmpty()) {
                if (retryCount > 0) delay(2000)
                chunkPolyline = try {
                    fetchOSRM(chunk)
                } catch (e: Exception) {
                    listOf()
                }
                retryCount++
            }

            if (chunkPolyline.isNotEmpty()) {
                // The previous chunk's final point is this chunk's first, so it is kept only once.
                if (fullPolyline.isNotEmpty()) fullPolyline.removeAt(fullPolyline.lastIndex)
                fullPolyline.addAll(chunkPolyline)
            }

            // The 500 ms pause runs between chunks only, not after the last one.
            if (index < chunks.size - 1) delay(500)
        }
        return fullPolyline
    }

    // =========================================
    // GraphHopper via proxy — principal
    // =========================================
    private suspend fun fetchPolyline(stops: List<Stop>): List<LatLng> {
        // With fewer than two points there is nothing to route, and this returns without a
        // request.
        if (stops.size < 2) return listOf()

        // The proxy takes latitude-first pairs joined by '|'. The whole parameter is URL-encoded
        // because of the pipes and commas.
        val pointsParam = stops.joinToString("|") { "${it.latitude},${it.longitude}" }
        val encodedPoints = java.net.URLEncoder.encode(pointsParam, "UTF-8")
        val url = "$GRAPHHOPPER_PROXY?points=$encodedPoints"

        val response = withContext(Dispatchers.IO) {
            val connection = java.net.URL(url).openConnection()
            // These 30 s socket limits are longer than the callers' withTimeoutOrNull bounds.
            connection.connectTimeout = 30000
            connection.readTimeout = 30000

            connection.getInputStream()
                .bufferedReader(Charsets.UTF_8)
                .use { it.readText() }
        }

        // Nothing here is caught, so HTTP and JSON errors reach the caller, which decides between
        // retrying and falling back.
        val json = JSONObject(response)
        val paths = json.getJSONArray("paths")
        if (paths.length() == 0) return listOf()

        // The path's geometry arrives as an encoded string at the default 1e5 precision.
        val encoded = paths.getJSONObject(0).getString("points")
        return decodePolyline(encoded)
    }

    private suspend fun fetchPolylineChunks(stops: List<Stop>): List<LatLng> {
        val fullPolyline = mutableListOf<LatLng>()
        val chunks = stops.chunked(CHUNK_SIZE - 1)
        println("📦 GraphHopper: ${stops.size} paradas em ${chunks.size} chunks")

        for (index in chunks.indices) {
            // The carried-over stop is prepended only when earlier chunks have already added
            // points to fullPolyline.
            var chunk = chunks[index]

            // ✅ Cada chunk começa na última parada do anterior, para traçar a ligação entre eles
            if (fullPolyline.isNotEmpty() && index > 0) {
                val lastOfPrevious = chunks[index - 1].last()
                chunk = listOf(lastOfPrevious) + chunk
            }

            var retryCount = 0
            var chunkPolyline = listOf<LatLng>()

            while (retryCount < 3 && chunkPolyline.isEmpty()) {
                if (retryCount > 0) {
                    println("🔄 Retry $retryCount chunk ${index + 1}...")
                    delay(2000)
                }
                chunkPolyline = try {
                    fetchPolyline(chunk)
                } catch (e: Exception) {
                    println("❌ Erro chunk ${index + 1} tentativa ${retryCount + 1}: ${e.message}")
                    listOf()
                }
                retryCount++
            }

            if (chunkPolyline.isNotEmpty()) {
                // Drops the previous chunk's final point before appending: this chunk starts at
                // the same stop, so the joint is kept only once.
                if (fullPolyline.isNotEmpty()) fullPolyline.removeAt(fullPolyline.lastIndex)
                fullPolyline.addAll(chunkPolyline)
            }

            if (index < chunks.size - 1) delay(500)
        }

        return fullPolyline
    }

    // =========================================
    // Calcular bearing (direção)
    // =========================================
    fun calculateBearing(start: LatLng, end: LatLng): Float {
        val lat1 = Math.toRadians(start.latitude)
        val lon1 = Math.toRadians(start.longitude)
        val lat2 = Math.toRadians(end.latitude)
        val lon2 = Math.toRadians(end.longitude)

        val dLon = lon2 - lon1

        val y = sin(dLon) * cos(lat2)
        val x = cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(dLon)

        var bearing = Math.toDegrees(atan2(y, x))
        // atan2 yields -180..180, so this maps -90 to 270 and keeps 0..360. Due east along the
        // equator gives 90.
        bearing = (bearing + 360) % 360

        return bearing.toFloat()
    }

    // =========================================
    // Calcular rota completa
    // Ordem: GraphHopper → OSRM → linhas retas
    // =========================================
    suspend fun calculateFullRoute(stops: List<Stop>): List<LatLng> =
        withContext(Dispatchers.IO) {
            // A route needs at least two stops. Fewer returns an empty list rather than a single
            // point.
            if (stops.size < 2) return@withContext listOf()

            // Built up front so that the last tier always has a result even if both services fail.
            val fallback = stops.map { LatLng(it.latitude, it.longitude) }

            // ✅ 1. Tenta GraphHopper
            val ghResult = withTimeoutOrNull(GRAPHHOPPER_TIMEOUT_MS) {
                try {
                    if (stops.size > CHUNK_SIZE)
                        fetchPolylineChunks(stops)
                    else
                        fetchPolyline(stops)
                } catch (e: Exception) {
                    android.util.Log.w("RouteManager", "⚠️ GraphHopper erro: ${e.message}")
                    listOf()
                }
            } ?: listOf()

            if (ghResult.isNotEmpty()) {
                return@withContext ghResult
            }

            // ✅ 2. Fallback OSRM
            android.util.Log.w("RouteManager", "⚠️ GraphHopper falhou, tentando OSRM...")
            // For more than CHUNK_SIZE stops, fetchOSRM runs the chunked path, so all its chunks,
            // retries and pauses must fit within the 10 s limit.
            val osrmResult = withTimeoutOrNull(OSRM_TIMEOUT_MS) {
                try {
                    fetchOSRM(stops)
                } catch (e: Exception) {
                    android.util.Log.w("RouteManager", "⚠️ OSRM erro: ${e.message}")
                    listOf()
                }
            } ?: listOf()

            if (osrmResult.isNotEmpty()) {
                return@withContext osrmResult
            }

            // ✅ 3. Linhas retas entre paradas
            android.util.Log.w("RouteManager", "⚠️ Ambos falharam — linhas retas")
            fallback
        }

    // =========================================
    // Calcular distância total da rota (km)
    // =========================================
    suspend fun calculateRouteDistance(route: List<LatLng>): Double =
        withContext(Dispatchers.Default) {
            // A single point or an empty route has no segments, so its length is 0.
            if (route.size < 2) return@withContext 0.0
            var total = 0.0
            // Sums the great-circle length of each consecutive pair: three points 1 km apart in a
            // row give 2.0 km.
            for (i in 0 until route.size - 1) {
                total += calculateDistance(
                    route[i].latitude, route[i].longitude,
                    route[i + 1].latitude, route[i + 1].longitude
                )
            }
            total
        }

    // =========================================
    // getOSRMRoute — rota entre 2 pontos
    // =========================================
    suspend fun getOSRMRoute(start: LatLng, end: LatLng): List<LatLng>? {
        return try {
            // The ids and empty addresses only fill the Stop constructor. The fetchers read only
            // the coordinates.
            val stops = listOf(
                Stop(id = "s", address = "", latitude = start.latitude, longitude = start.longitude),
                Stop(id = "e", address = "", latitude = end.latitude, longitude = end.longitude)
            )

            // GraphHopper is tried before OSRM; its timeout or error moves on to OSRM. A timeout
            // in OSRM gives null; an OSRM error gives an empty list.
            val result = withTimeoutOrNull(GRAPHHOPPER_TIMEOUT_MS) {
                try {
                    fetchPolyline(stops)
                } catch (e: Exception) {
                    android.util.Log.w("RouteManager", "⚠️ GraphHopper erro: ${e.message}")
                    listOf()
                }
            }

            // Both a timeout (null) and an empty list lead on to the OSRM attempt.
            if (!result.isNullOrEmpty()) return result

            // Fallback OSRM
            withTimeoutOrNull(OSRM_TIMEOUT_MS) {
                fetchOSRM(stops)
            }
        } catch (e: Exception) {
            android.util.Log.e("RouteManager", "❌ getOSRMRoute erro: ${e.message}")
            // Any exception that escapes both attempts gives null, the same result as an OSRM
            // timeout.
            null
        }
    }

    // =========================================
    // getRouteWithDistance — rota + distância
    // Retorna Pair<List<LatLng>, Float>
    // =========================================
    suspend fun getRouteWithDistance(start: LatLng, end: LatLng): Pair<List<LatLng>, Float>? {
        val stops = listOf(
            Stop(id = "s", address = "", latitude = start.latitude, longitude = start.longitude),
            Stop(id = "e", address = "", latitude = end.latitude, longitude = end.longitude)
        )

        // Tentar GraphHopper primeiro (retorna a distância da rota)
        try {
            // The GraphHopper request is built inline here rather than through fetchPolyline, so
            // that the path's distance field can be read as well.
            val pointsParam = stops.joinToString("|") { "${it.latitude},${it.longitude}" }
            val encodedPoints = java.net.URLEncoder.encode(pointsParam, "UTF-8")
            val url = "$GRAPHHOPPER_PROXY?points=$encodedPoints"

            val response = withContext(Dispatchers.IO) {
                val connection = java.net.URL(url).openConnection()
                // There is no withTimeoutOrNull around this branch, so only these 15 s connect and
                // read limits bound it.
                connection.connectTimeout = 15000
                connection.readTimeout = 15000
                connection.getInputStream().bufferedReader().use { it.readText() }
            }

            val json = JSONObject(response)
            val paths = json.getJSONArray("paths")
            // An answer with no paths returns null at once, without trying OSRM.
            if (paths.length() == 0) return null

            val path = paths.getJSONObject(0)
            // Taken as meters and passed through unchanged, to match the OSRM branch below.
            val distanceMeters = path.getDouble("distance").toFloat()
            val encoded = path.getString("points")
            val polyline = decodePolyline(encoded)
            return Pair(polyline, distanceMeters)
        } catch (e: Exception) {
            // Any exception from the request or parsing leads on to the OSRM fallback below.
            android.util.Log.w("RouteManager", "⚠️ getRouteWithDistance GraphHopper falhou: ${e.message}")
        }

        // Fallback OSRM + calcular distância
        return try {
            val polyline = withTimeoutOrNull(OSRM_TIMEOUT_MS) {
                fetchOSRM(stops)
            } ?: return null

            if (polyline.isEmpty()) return null

            // Calcula distância total da polyline
            val distanceKm = calculateRouteDistance(polyline)
            // OSRM's geometry carries no distance here, so the haversine sum in km is scaled: 2.5
            // km becomes 2500f meters.
            Pair(polyline, distanceKm.toFloat() * 1000f) // retorna em metros
        } catch (e: Exception) {
            null
        }
    }

    // =========================================
    // Detectar desvio da rota principal
    // =========================================
    suspend fun isOffRoute(
        userLocation: LatLng,
        routeCoordinates: List<LatLng>,
        thresholdKm: Double = 0.05
    ): Boolean = withContext(Dispatchers.Default) {
        // With fewer than two points there is no segment to compare against, and the user counts
        // as on route.
        if (routeCoordinates.size < 2) return@withContext false

        var minDistance = Double.MAX_VALUE
        // Distance is measured to the nearest point of each segment between the route's vertices,
        // so a point on the line midway between vertices 200 m apart is on route.
        for ((a, b) in routeCoordinates.zipWithNext()) {
            val point = nearestPointOnSegment(userLocation, a, b)
            val distance = calculateDistance(
                userLocation.latitude, userLocation.longitude,
                point.latitude, point.longitude
            )
            if (distance < minDistance) minDistance = distance
        }

        // The default 0.05 km is 50 m. A nearest segment 60 m away returns true, and exactly 50 m
        // still counts as on route.
        val offRoute = minDistance > thresholdKm
        if (offRoute) {
            android.util.Log.w("RouteManager", "⚠️ Fora da rota! ${minDistance * 1000}m")
        }
        offRoute
    }
}
