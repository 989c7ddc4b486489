/*
 * Stores delivery routes and their stops in one SQLite database, along with daily distance, saved
 * destinations and a start location, and can push a route's stops to the server. Routes are keyed
 * by id and filtered by status 'active'. Each stop keeps two orders: stop_number, fixed when the
 * stop is added, and an optional optimized_order that takes over display order while it is set;
 * resetRouteOptimization clears it, so the stop_number order shows again. Writes that touch
 * several rows run inside one transaction. Suspend methods move to Dispatchers.IO, while the plain
 * functions run on the caller's thread, and close ends use of the shared handle.
 */
package com.elbelia.app.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.google.android.gms.maps.model.LatLng
import com.elbelia.app.ui.components.Stop
import com.elbelia.app.ui.viewmodels.stopsSyncRequest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject

/**
 * Every method shares the single writable handle opened when the object is built, so each call
 * after close fails.
 */
class DatabaseManager(context: Context) {

    private val dbHelper = DeliveryDatabaseHelper(context)
    /**
     * The handle is opened eagerly in the constructor, so building a DatabaseManager opens or
     * creates the database file right away.
     */
    internal val db: SQLiteDatabase = dbHelper.writableDatabase

    /**
     * Same handle as db, exposed read-only to callers outside the module.
     */
    val database: SQLiteDatabase
        get() = db

    /**
     * Reads columns by name, so the cursor must include every column listed here, as
     * loadStopsForRoute's SELECT * does. Null text becomes "", except status, which becomes
     * "pending"; is_commerce is true only for the value 1.
     */
    private fun cursorToStop(cursor: Cursor): Stop = Stop(
        id = cursor.getString(cursor.getColumnIndexOrThrow("id")).orEmpty(),
        stop_id = cursor.getString(cursor.getColumnIndexOrThrow("stop_id")).orEmpty(),
        address = cursor.getString(cursor.getColumnIndexOrThrow("address")).orEmpty(),
        complement = cursor.getString(cursor.getColumnIndexOrThrow("complement")).orEmpty(),
        neighborhood = cursor.getString(cursor.getColumnIndexOrThrow("neighborhood")).orEmpty(),
        zipcode = cursor.getString(cursor.getColumnIndexOrThrow("zipcode")).orEmpty(),
        sequence = cursor.getString(cursor.getColumnIndexOrThrow("sequence")).orEmpty(),
        status = cursor.getString(cursor.getColumnIndexOrThrow("status")) ?: "pending",
        is_commerce = cursor.getInt(cursor.getColumnIndexOrThrow("is_commerce")) == 1,
        latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")),
        longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")),
    )

    /**
     * Inserts the route row and all its stops in one transaction and returns the route id. If any
     * stop insert throws, nothing is kept.
     */
    suspend fun createNewRoute(
        routeName: String,
        stopsData: List<StopData>,
        color: String,
        serverRouteId: String? = null
    ): String = withContext(Dispatchers.IO) {
        db.beginTransaction()
        try {
            // A server id, when given, is used as the local id too, so both ids of a server route
            // are equal.
            val routeId = serverRouteId ?: UUID.randomUUID().toString()

            val routeValues = ContentValues().apply {
                put("id", routeId)
                put("name", routeName)
                put("color", color)
                put("status", "active")
                put("date", System.currentTimeMillis().toString())
                // server_route_id is set to the same id for local routes too, so getServerRouteId
                // finds a value for every route made here.
                put("server_route_id", routeId)
                // No locked zoom until the user locks one (loadUserLockedZoom).
                putNull("map_zoom")
            }

            // CONFLICT_IGNORE means an existing route with this id keeps its row unchanged, while
            // the stops below are still inserted under that id.
            db.insertWithOnConflict(
                "routes",
                null,
                routeValues,
                SQLiteDatabase.CONFLICT_IGNORE
            )

            println("✅ Rota inserida com sucesso")

            stopsData.forEachIndexed { index, stop ->
                val stopValues = ContentValues().apply {
                    // A stop with a null or empty id gets a fresh UUID.
                    put("id", stop.id.takeIf { !it.isNullOrEmpty() } ?: UUID.randomUUID().toString())
                    put("route_id", routeId)
                    put("stop_id", stop.stop_id)
                    // stop_number is the 1-based list position: the third stop in stopsData gets
                    // 3.
                    put("stop_number", index + 1)
                    put("sequence", stop.sequence ?: "")
                    put("zipcode", stop.zipcode ?: "")
                    put("address", stop.address)
                    put("complement", stop.complement ?: "")
                    put("neighborhood", stop.neighborhood ?: "")
                    put("latitude", stop.latitude)
                    put("longitude", stop.longitude)
                    put("status", "pending")
                    put("color", color)
                }
                db.insert("stops", null, stopValues)
            }

            db.setTransactionSuccessful()
            routeId
        } finally {
            // The check keeps endTransaction from running when no transaction is open. If
            // setTransactionSuccessful did not run, ending here rolls back every insert.
            if (db.inTransaction()) {
                db.endTransaction()
            }
        }
    }

    /**
     * Returns the number of rows updated: 0 when no route has this id.
     */
    suspend fun renameRoute(
        routeId: String,
        newName: String
    ): Int = withContext(Dispatchers.IO) {
        val values = ContentValues().apply {
            put("name", newName)
        }
        db.update("routes", values, "id = ?", arrayOf(routeId))
    }

    /**
     * Lists at most 14 active routes, newest first, each with its stop count. The 14 matches the
     * number of routes cleanOldRoutes keeps.
     */
    suspend fun listSavedRoutes(): List<Route> = withContext(Dispatchers.IO) {
        val routes = mutableListOf<Route>()
        // The LEFT JOIN keeps routes that have no stops, where COUNT(s.id) gives 0. date holds
        // milliseconds as text, so CAST compares it as a number.
        val query = """
        SELECT r.id, r.name, r.is_optimized, r.polyline_data, r.color, r.date,
               COUNT(s.id) as stop_count
        FROM routes r
        LEFT JOIN stops s ON s.route_id = r.id
        WHERE r.status = 'active'
        GROUP BY r.id
        ORDER BY CAST(r.date AS INTEGER) DESC
        LIMIT 14
    """.trimIndent()

        db.rawQuery(query, null).use { cursor ->
            while (cursor.moveToNext()) {
                val polylineData = cursor.getString(3)
                val routeId = cursor.getString(0)
                val routeName = cursor.getString(1)
                val isOptimized = cursor.getInt(2) == 1
                // Routes without a stored color are shown in the default "#007BFF".
                val color = cursor.getString(4) ?: "#007BFF"
                val dateString = cursor.getString(5)
                // A missing or non-numeric date gives a createdAt of 0.
                val date = dateString?.toLongOrNull() ?: 0L
                val stopCount = cursor.getInt(6)

                routes.add(
                    Route(
                        id = routeId,
                        name = routeName,
                        isOptimized = isOptimized,
                        polylineData = polylineData,
                        color = color,
                        createdAt = date,
                        stopCount = stopCount
                    )
                )
            }
        }
        routes
    }

    /**
     * Returns every active route without counts or dates. Unlike listSavedRoutes, it has no limit,
     * and color may be null.
     */
    suspend fun loadExistingRoutes(): List<Route> = withContext(Dispatchers.IO) {
        val routes = mutableListOf<Route>()

        db.rawQuery(
            "SELECT id, name, is_optimized, polyline_data, color FROM routes WHERE status = ? ORDER BY created_at DESC",
            arrayOf("active")
        ).use { cursor ->

            while (cursor.moveToNext()) {
                val id = cursor.getString(0)
                val name = cursor.getString(1)
                val optimized = cursor.getInt(2) == 1
                val polyline = cursor.getString(3)
                val color = cursor.getString(4)

                routes.add(
                    Route(
                        id = id,
                        name = name,
                        isOptimized = optimized,
                        polylineData = polyline,
                        color = color
                    )
                )
            }
        }

        routes
    }

    /**
     * Returns the route with its stops in display order. An empty routeId, or an id with no route
     * row, gives null, even when stops exist for it.
     */
    suspend fun loadStopsForRoute(routeId: String): RouteWithStops? = withContext(Dispatchers.IO) {
        println("🔍 loadStopsForRoute: routeId=$routeId")

        if (routeId.isEmpty()) {
            println("❌ routeId inválido: $routeId")
            return@withContext null
        }

        // Carregar stops primeiro
        val stops = mutableListOf<Stop>()
        // optimized_order decides the order when set; otherwise stop_number does. Example: a stop
        // with optimized_order 2 and stop_number 5 sorts at 2.
        db.rawQuery(
            "SELECT * FROM stops WHERE route_id = ? ORDER BY CASE WHEN optimized_order IS NOT NULL THEN optimized_order ELSE stop_number END ASC",
            arrayOf(routeId)
        ).use { cursor ->
            while (cursor.moveToNext()) {
                stops.add(cursorToStop(cursor))
            }
        }

        // Carregar route apenas com campos essenciais
        val route = db.rawQuery(
            "SELECT id, name, is_optimized, polyline_data, map_zoom FROM routes WHERE id = ?",
            arrayOf(routeId)
        ).use { cursor ->
            if (cursor.moveToFirst()) {
                Route(
                    id = cursor.getString(0),
                    name = cursor.getString(1),
                    isOptimized = cursor.getInt(2) == 1,
                    polylineData = cursor.getString(3),
                    mapZoom = cursor.getFloat(4).takeIf { it > 0f } ?: 15f
                )
            } else null
        }

        route?.let { RouteWithStops(it, stops) }
    }

    /**
     * Like loadStopsForRoute, but reads columns by position and fills optimized_order on each
     * Stop. pushStopsToServer sends the result in this order.
     */
    suspend fun getStops(routeId: String): List<Stop> = withContext(Dispatchers.IO) {

        val list = mutableListOf<Stop>()

        db.rawQuery(

            """
            SELECT
                id,
                route_id,
                stop_id,
                sequence,
                address,
                complement,
                neighborhood,
                zipcode,
                latitude,
                longitude,
                status,
                is_commerce,
                COALESCE(optimized_order, stop_number, 0) as optimized_order
            FROM stops
            WHERE route_id = ?
            ORDER BY optimized_order ASC, stop_number ASC
            """.trimIndent(),
            arrayOf(routeId)
        ).use { cursor ->

            while (cursor.moveToNext()) {

                val stop = Stop(
                    id = cursor.getString(0) ?: "",

                    stop_id = cursor.getString(2) ?: "",

                    sequence = cursor.getString(3) ?: "",
                    address = cursor.getString(4) ?: "",
                    complement = cursor.getString(5) ?: "",
                    neighborhood = cursor.getString(6) ?: "",
                    zipcode = cursor.getString(7) ?: "",

                    latitude = cursor.getDouble(8),
                    longitude = cursor.getDouble(9),

                    status = cursor.getString(10) ?: "pending",
                    is_commerce = cursor.getInt(11) == 1,

                    optimized_order = cursor.getInt(12)
                )

                list.add(stop)
            }
        }

        list
    }

    /**
     * Today's key is the local date as yyyy-MM-dd. The method returns the stored meters_traveled
     * for that date, and 0 when no row exists or the query throws.
     */
    suspend fun loadDailyKm(): Float = withContext(Dispatchers.IO) {
        try {
            val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

            val cursor = db.rawQuery(
                "SELECT meters_traveled FROM daily_km WHERE date = ?",
                arrayOf(today)
            )
            var km = 0f
            cursor.use {
                if (it.moveToFirst()) {
                    km = it.getFloat(0)
                }
            }
            km
        } catch (e: Exception) {
            println("❌ Erro ao carregar km diário: ${e.message}")
            0f
        }
    }

    /**
     * Adds meters to today's row, or creates the row with this amount when none exists. Example:
     * 1200 stored plus 300 gives 1500. Errors are only logged.
     */
    suspend fun addDailyMeters(meters: Float) = withContext(Dispatchers.IO) {
        try {
            val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

            val cursor = db.rawQuery(
                "SELECT meters_traveled FROM daily_km WHERE date = ?",
                arrayOf(today)
            )

            cursor.use {
                if (it.moveToFirst()) {
                    db.execSQL(
                        "UPDATE daily_km SET meters_traveled = meters_traveled + ? WHERE date = ?",
                        arrayOf(meters, today)
                    )
                    // Returning from inside use closes the cursor first, so the insert below runs
                    // only when no row exists for today.
                    return@withContext
                }
            }
            val values = ContentValues().apply {
                put("date", today)
                put("meters_traveled", meters)
            }
            db.insert("daily_km", null, values)
        } catch (e: Exception) {
            println("❌ Erro ao salvar km diário: ${e.message}")
        }
    }

    fun saveDestination(label: String, address: String, lat: Double, lng: Double): Boolean {
        val values = ContentValues().apply {
            // The id is the save time in ms, so the newest destination sorts first and can be
            // deleted again by the Long id that loadDestinations reads.
            put("id", System.currentTimeMillis().toString())
            put("label", label)
            put("address", address)
            put("lat", lat)
            put("lng", lng)
        }

        // CONFLICT_REPLACE overwrites a row that has the same id. The result is true unless insert
        // reports failure with -1.
        return db.insertWithOnConflict(
            "user_destinations",
            null,
            values,
            SQLiteDatabase.CONFLICT_REPLACE
        ) != -1L
    }

    /** The newest saved destination, or null when none is saved. */
    fun getDestination(): UserDestination? = loadDestinations().firstOrNull()

    /** Deletes every saved destination. */
    fun clearDestination() {
        db.delete("user_destinations", null, null)
    }

    /**
     * Lists destinations newest first. If the query throws, the table is created when missing and
     * an empty list is returned, so a later call can read it.
     */
    fun loadDestinations(): List<UserDestination> {
        try {
            val list = mutableListOf<UserDestination>()

            db.rawQuery("SELECT id, label, address, lat, lng FROM user_destinations ORDER BY id DESC", null).use { cursor ->
                while (cursor.moveToNext()) {
                    // The text id holds digits only, and the id is read back as a Long;
                    // deleteDestination turns that Long back into text to match the row.
                    val id      = cursor.getLong(0)
                    val label   = cursor.getString(1)
                    val address = cursor.getString(2)
                    val lat     = cursor.getDouble(3)
                    val lng     = cursor.getDouble(4)

                    list.add(UserDestination(id, label, address, lat, lng))
                }
            }
            return list
        } catch (e: Exception) {
            println("⚠️ loadDestinations falhou: ${e.message}")
        }

        try {
            db.execSQL("""
                    CREATE TABLE IF NOT EXISTS user_destinations (
                        id TEXT PRIMARY KEY,
                        label TEXT,
                        address TEXT,
                        lat REAL,
                        lng REAL
                    )
                """)
        } catch (_: Exception) { }

        return emptyList()
    }

    fun deleteDestination(id: Long) {
        db.delete("user_destinations", "id = ?", arrayOf(id.toString()))
    }

    /**
     * Rebuilds the route's path from the JSON that saveRoutePolyline or updateRouteOptimization
     * stored.
     */
    suspend fun loadRoutePolyline(routeId: String): List<LatLng> = withContext(Dispatchers.IO) {
        try {
            val query = "SELECT polyline_data FROM routes WHERE id = ?"
            db.rawQuery(query, arrayOf(routeId)).use { cursor ->
                if (cursor.moveToFirst()) {
                    val polylineJson = cursor.getString(0)
                    // polyline_data is a JSON array of {"lat","lng"} objects, the same shape
                    // saveRoutePolyline builds. A missing row, null or empty text, or JSON that
                    // fails to parse all give an empty list.
                    if (!polylineJson.isNullOrEmpty()) {
                        val polylinePoints = mutableListOf<LatLng>()
                        // A malformed string or an entry without lat or lng throws here. The catch
                        // below turns that into an empty list.
                        val jsonArray = JSONArray(polylineJson)

                        for (i in 0 until jsonArray.length()) {
                            val obj = jsonArray.getJSONObject(i)
                            val lat = obj.getDouble("lat")
                            val lng = obj.getDouble("lng")
                            polylinePoints.add(LatLng(lat, lng))
                        }

                        println("✅ Polyline carregada do banco: $routeId com ${polylinePoints.size} pontos")
                        polylinePoints
                    } else {
                        println("ℹ️ Polyline vazia no banco para rota $routeId")
                        emptyList()
                    }
                } else {
                    println("ℹ️ Nenhuma polyline encontrada para rota $routeId")
                    emptyList()
                }
            }
        } catch (e: Exception) {
            println("❌ Erro ao carregar polyline: ${e.message}")
            emptyList()
        }
    }

    // Marcar rota como completada
    suspend fun markRouteAsCompleted(routeId: String): Int {
        // Returns the number of rows changed. Once completed, the route no longer appears in
        // listSavedRoutes, loadExistingRoutes or loadActiveRoute, since they all filter on
        // 'active'.
        return withContext(Dispatchers.IO) {
            val values = ContentValues().apply {
                put("status", "completed")
            }

            db.update("routes", values, "id = ?", arrayOf(routeId))
        }
    }

    // Atualizar status da parada como entregue
    suspend fun markAsDelivered(stopId: String): Int {
        return withContext(Dispatchers.IO) {
            val values = ContentValues().apply {
                put("status", "delivered")
                // delivered_at is the time in milliseconds as text; undoDelivery clears it.
                put("delivered_at", System.currentTimeMillis().toString())
            }

            db.update("stops", values, "id = ?", arrayOf(stopId))
        }
    }

    // Atualizar status da parada como não entregue
    suspend fun markAsSkipped(stopId: String): Int {
        // Only status changes, so any delivered_at already set stays; undoSkip sets status back to
        // pending.
        return withContext(Dispatchers.IO) {
            val values = ContentValues().apply {
                put("status", "skipped")
            }

            db.update("stops", values, "id = ?", arrayOf(stopId))
        }
    }

    /**
     * Stored as 1 or 0, which cursorToStop and getStops read back as true only for 1.
     */
    suspend fun updateStopCommerceStatus(
        stopId: String,
        isCommerce: Boolean
    ): Int = withContext(Dispatchers.IO) {
        val values = ContentValues().apply {
            put("is_commerce", if(isCommerce) 1 else 0)
        }
        db.update("stops", values, "id = ?", arrayOf(stopId))
    }

    /**
     * Returns the number of rows updated and lets SQLite errors reach the caller.
     * updateStopLocation writes the same columns but only logs.
     */
    suspend fun updateStopAddress(
        stopId: String,
        address: String,
        latitude: Double,
        longitude: Double
    ): Int = withContext(Dispatchers.IO) {
        val values = ContentValues().apply {
            put("address", address)
            put("latitude", latitude)
            put("longitude", longitude)
        }
        db.update("stops", values, "id = ?", arrayOf(stopId))
    }

    suspend fun updateStopLocation(
        stopId: String,
        newLatitude: Double,
        newLongitude: Double,
        newAddress: String
    ) = withContext(Dispatchers.IO) {
        try {
            val values = ContentValues().apply {
                put("latitude", newLatitude)
                put("longitude", newLongitude)
                put("address", newAddress)
            }
            // updated is 0 when no stop has this id; the method still reports success in the log.
            val updated = db.update("stops", values, "id = ?", arrayOf(stopId))
            println("✅ DatabaseManager: Parada $stopId atualizada ($updated linhas)")
        } catch (e: Exception) {
            println("❌ Erro ao atualizar localização: ${e.message}")
        }
    }

    /**
     * sequence is free text, separate from the stop_number and optimized_order that set the order.
     */
    suspend fun updateStopSequence(
        stopId: String,
        sequence: String
    ): Int = withContext(Dispatchers.IO) {
        val values = ContentValues().apply {
            put("sequence", sequence)
        }
        db.update("stops", values, "id = ?", arrayOf(stopId))
    }

    suspend fun updateStopsFromServer(
        routeId: String,
        stops: List<Stop>
    ) = withContext(Dispatchers.IO) {

        db.beginTransaction()

        try {

            // The route's stops are replaced wholesale. Every local row for routeId is deleted,
            // then the given list is inserted, so stops missing from the list are gone along with
            // their local status. If an insert throws, endTransaction rolls back the delete too.
            // Stops already stored keep their stop_number (the original order that restore goes
            // back to); new ones are numbered after them.
            val storedNumbers = mutableMapOf<String, Int>()
            // Reads the numbers before the delete below, since the delete removes them.
            db.rawQuery("SELECT id, stop_number FROM stops WHERE route_id = ?", arrayOf(routeId)).use { c ->
                while (c.moveToNext()) storedNumbers[c.getString(0)] = c.getInt(1)
            }
            // New stops continue after the highest stored number. Example: stored {a:1, b:2} and
            // list [b, c] give b 2 and c 3, since ++nextNumber is 3.
            var nextNumber = storedNumbers.values.maxOrNull() ?: 0
            db.delete("stops", "route_id = ?", arrayOf(routeId))

            // optimized_order follows list position starting at 1. With CONFLICT_REPLACE, an id
            // repeated in the list keeps only its last entry.
            stops.forEachIndexed { index, stop ->
                val values = ContentValues().apply {
                    put("id", stop.id)
                    put("route_id", routeId)

                    put("optimized_order", stop.optimized_order ?: (index + 1))

                    put("stop_id", stop.stop_id)
                    put("stop_number", storedNumbers[stop.id] ?: ++nextNumber)
                    put("sequence", stop.sequence)
                    put("address", stop.address)
                    put("latitude", stop.latitude)
                    put("longitude", stop.longitude)
                    put("complement", stop.complement)
                    put("neighborhood", stop.neighborhood)
                    put("zipcode", stop.zipcode)
                    put("status", stop.status)
                    put("is_commerce", if (stop.is_commerce) 1 else 0)
                    put("optimized_order", index + 1)
                }

                db.insertWithOnConflict(
                    "stops",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE
                )
            }

            db.setTransactionSuccessful()

            println("💾 Stops substituídos: ${stops.size}")

        } finally {
            // Ending without setTransactionSuccessful rolls back the delete and the inserts
            // together.
            db.endTransaction()
        }
    }

    /**
     * Each point becomes {"lat":..,"lng":..} in list order. Errors are logged and not thrown.
     */
    suspend fun saveRoutePolyline(routeId: String, polylinePoints: List<LatLng>) {
        return withContext(Dispatchers.IO) {
            try {
                // Converter para JSON
                val jsonArray = JSONArray()
                polylinePoints.forEach { point ->
                    val jsonObj = JSONObject().apply {
                        put("lat", point.latitude)
                        put("lng", point.longitude)
                    }
                    jsonArray.put(jsonObj)
                }

                val polylineJson = jsonArray.toString()

                // Saved in routes.polyline_data, the column loadRoutePolyline reads. An unknown
                // routeId updates zero rows without error.
                db.execSQL(
                    "UPDATE routes SET polyline_data = ? WHERE id = ?",
                    arrayOf(polylineJson, routeId)
                )
                println("✅ Polyline salva: $routeId com ${polylinePoints.size} pontos")

            } catch (e: Exception) {
                println("❌ Erro ao salvar polyline: ${e.message}")
            }
        }
    }

    /**
     * Returns null when the route row is missing, when no stop was saved, or when the query
     * throws.
     */
    suspend fun loadLastSelectedStopId(routeId: String): String? =
        withContext(Dispatchers.IO) {
            try {
                db.rawQuery(
                    "SELECT last_selected_stop_id FROM routes WHERE id = ?",
                    arrayOf(routeId)
                ).use { cursor ->
                    if (cursor.moveToFirst()) {
                        cursor.getString(0).also {
                            println("📂 Última parada selecionada carregada: $it")
                        }
                    } else null
                }
            } catch (e: Exception) {
                println("❌ Erro ao carregar parada selecionada: ${e.message}")
                null
            }
        }

    /**
     * polylineData is stored as given, so null clears the saved path. Errors are only logged.
     */
    suspend fun updateRouteOptimization(
        routeId: String,
        isOptimized: Boolean,
        polylineData: String?
    ) = withContext(Dispatchers.IO) {
        try {
            db.execSQL("""
                UPDATE routes 
                SET is_optimized = ?, 
                    polyline_data = ?
                WHERE id = ?
                """,
                arrayOf(
                    if (isOptimized) 1 else 0,
                    polylineData, // Já está em JSON
                    routeId
                )
            )

            println("✅ Rota otimizada atualizada: ID=$routeId, optimized=$isOptimized, polyline=${polylineData != null}")
        } catch (e: Exception) {
            println("❌ Erro ao atualizar otimização: ${e.message}")
        }
    }

    /**
     * Null when no route has this id; the column itself may also be null.
     */
    suspend fun getServerRouteId(routeId: String): String? = withContext(Dispatchers.IO) {
        db.rawQuery(
            "SELECT server_route_id FROM routes WHERE id = ?",
            arrayOf(routeId)
        ).use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0) else null
        }
    }

    /**
     * Writes list position plus one as optimized_order for each stop, matched by id in any route.
     * Stops left out of the list keep their current value. Example: [c, a] gives c 1 and a 2.
     */
    suspend fun updateStopsOptimizedOrder(optimizedStops: List<Stop>) = withContext(Dispatchers.IO) {
        db.beginTransaction()
        try {
            optimizedStops.forEachIndexed { index, stop ->
                val values = ContentValues().apply {
                    put("optimized_order", index + 1)
                }
                db.update("stops", values, "id = ?", arrayOf(stop.id))
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    suspend fun loadActiveRoute(): Route? = withContext(Dispatchers.IO) {
        // Only the newest active route is returned, or null when none is active. date holds the
        // creation time in ms (created_at has whole seconds, so routes made in one second tie).
        db.rawQuery(
            "SELECT id, name, is_optimized, polyline_data, map_zoom FROM routes WHERE status = ? ORDER BY CAST(date AS INTEGER) DESC LIMIT 1",
            arrayOf("active")
        ).use { c ->
            if (c.moveToFirst()) {
                Route(
                    id = c.getString(0),
                    name = c.getString(1),
                    isOptimized = c.getInt(2) == 1,
                    polylineData = c.getString(3),
                    // ✅ Carrega o zoom salvo (15 se não houver)
                    mapZoom = c.getFloat(4).takeIf { it > 0f } ?: 15f
                )
            } else null
        }
    }

    /**
     * A null stopId clears the saved selection. An unknown routeId changes no row.
     */
    suspend fun saveLastSelectedStop(routeId: String, stopId: String?) {
        return withContext(Dispatchers.IO) {
            try {
                val values = ContentValues().apply {
                    if (stopId != null) {
                        put("last_selected_stop_id", stopId)
                    } else {
                        putNull("last_selected_stop_id")
                    }
                }

                db.update("routes", values, "id = ?", arrayOf(routeId))

                println("💾 Última parada selecionada salva: $stopId")
            } catch (e: Exception) {
                println("❌ Erro ao salvar parada selecionada: ${e.message}")
            }
        }
    }

    /**
     * Clears the optimization flag, the saved path and every stop's optimized_order in one
     * transaction, so the route goes back to stop_number order.
     */
    suspend fun resetRouteOptimization(routeId: String) {
        return withContext(Dispatchers.IO) {
            db.beginTransaction()
            try {
                // Resetar na tabela routes
                val routeValues = ContentValues().apply {
                    put("is_optimized", 0)
                    putNull("polyline_data")
                }
                db.update("routes", routeValues, "id = ?", arrayOf(routeId))

                // Resetar ordem das stops
                val stopValues = ContentValues().apply {
                    putNull("optimized_order")
                }
                db.update("stops", stopValues, "route_id = ?", arrayOf(routeId))

                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        }
    }

    /**
     * Appends a stop after the route's highest stop_number, so 5 gives 6. It sets no
     * optimized_order, so on a reordered route the stop sorts by its stop_number. Returns the
     * insert's row id.
     */
    suspend fun addNewStop(routeId: String, stopData: StopData): Long = withContext(Dispatchers.IO) {
        val stopNumber = db.rawQuery(
            "SELECT MAX(stop_number) FROM stops WHERE route_id = ?",
            arrayOf(routeId)
        ).use { cursor ->
            if (cursor.moveToFirst()) cursor.getInt(0) + 1 else 1
        }

        val values = ContentValues().apply {
            put("id", stopData.id.takeIf { !it.isNullOrEmpty() } ?: UUID.randomUUID().toString())
            put("route_id", routeId)
            put("stop_id", stopData.stop_id)
            put("stop_number", stopNumber)
            // Without a sequence, the stop is labelled "Nova parada".
            put("sequence", stopData.sequence ?: "Nova parada")
            put("zipcode", stopData.zipcode ?: "")
            put("address", stopData.address)
            put("complement", stopData.complement ?: "")
            put("neighborhood", stopData.neighborhood ?: "")
            put("latitude", stopData.latitude)
            put("longitude", stopData.longitude)
            put("status", "pending")
        }

        db.insert("stops", null, values)
    }

    @Suppress("SpellCheckingInspection")
    suspend fun cleanOldRoutes() = withContext(Dispatchers.IO) {
        val routeIds = mutableListOf<String>()

        // LIMIT -1 removes the row limit, so OFFSET 14 selects every route after the newest 14,
        // whatever its status. Example: with 20 routes, the 6 oldest are chosen.
        db.rawQuery(
            "SELECT id FROM routes ORDER BY CAST(date AS INTEGER) DESC LIMIT -1 OFFSET 14",
            null
        ).use { cursor ->
            while (cursor.moveToNext()) {
                routeIds.add(cursor.getString(0))
            }
        }

        if (routeIds.isNotEmpty()) {
            // One placeholder per id, and the same args array serves both deletes.
            val inClause = routeIds.joinToString(",") { "?" }
            val argsArray = routeIds.toTypedArray()

            // Stops are deleted before their routes.
            db.delete(
                "stops",
                "route_id IN ($inClause)",
                argsArray
            )

            db.delete(
                "routes",
                "id IN ($inClause)",
                argsArray
            )

            println("🧹 Limpou ${routeIds.size} rotas antigas (limite 14)")
        }
    }

    /**
     * Writes the same column that loadUserLockedZoom, loadActiveRoute and loadStopsForRoute read.
     * Errors are only logged.
     */
    suspend fun saveMapZoom(routeId: String, zoom: Float) = withContext(Dispatchers.IO) {
        try {
            val values = ContentValues().apply { put("map_zoom", zoom) }
            db.update("routes", values, "id = ?", arrayOf(routeId))
        } catch (e: Exception) {
            println("❌ Erro ao salvar zoom: ${e.message}")
        }
    }

    /**
     * Inserts a stop at a UI position (0-based). All later stops shift down in stop_number, and in
     * optimized_order when the route is reordered, inside one transaction.
     */
    suspend fun addStopToRoute(
        routeId: String,
        address: String,
        latitude: Double,
        longitude: Double,
        complement: String? = null,
        neighborhood: String? = null,
        zipcode: String? = null,
        sequence: String? = null,
        position: Int, // ← posição na lista UI (0 = 1ª, 1 = 2ª, etc)
        id: String? = null // id the UI gave the new stop; a new UUID when null or empty
    ): Long = withContext(Dispatchers.IO) {
        // Reading, shifting and inserting share one transaction, so a failure leaves the numbers
        // as they were.
        db.beginTransaction()
        try {
            // 1. Buscar todas as paradas existentes na rota ordenadas por stop_number
            val existingStops = mutableListOf<Pair<String, Int>>()
            db.rawQuery(
                "SELECT id, stop_number FROM stops WHERE route_id = ? ORDER BY stop_number ASC",
                arrayOf(routeId)
            ).use { cursor ->
                while (cursor.moveToNext()) {
                    existingStops.add(Pair(cursor.getString(0), cursor.getInt(1)))
                }
            }

            // On a reordered route (optimized_order set) the shown order is optimized_order, so it
            // is renumbered around the new stop too (read here, before stop_number shifts).
            val shownIds = mutableListOf<String>()
            // A single stop with a non-null optimized_order marks the whole route as reordered.
            var reordered = false
            db.rawQuery(
                "SELECT id, optimized_order FROM stops WHERE route_id = ? ORDER BY CASE WHEN optimized_order IS NOT NULL THEN optimized_order ELSE stop_number END ASC",
                arrayOf(routeId)
            ).use { cursor ->
                while (cursor.moveToNext()) {
                    shownIds.add(cursor.getString(0))
                    if (!cursor.isNull(1)) reordered = true
                }
            }
            if (reordered) {
                shownIds.forEachIndexed { index, shownId ->
                    val order = if (index < position) index + 1 else index + 2
                    db.update("stops", ContentValues().apply { put("optimized_order", order) }, "id = ?", arrayOf(shownId))
                }
            }

            // 2. Incrementar stop_number de todas as paradas que virão depois da nova
            // position no banco = position + 1 (banco começa em 1, UI em 0)
            val targetStopNumber = position + 1
            existingStops.forEach { (id, currentStopNumber) ->
                if (currentStopNumber > position) {
                    val values = ContentValues().apply {
                        put("stop_number", currentStopNumber + 1)
                    }
                    db.update("stops", values, "id = ?", arrayOf(id))
                }
            }

            // 3. Inserir a nova parada na posição calculada
            val values = ContentValues().apply {
                put("id", id.takeIf { !it.isNullOrEmpty() } ?: UUID.randomUUID().toString())
                put("route_id", routeId)
                put("stop_number", targetStopNumber) // ← posição exata no banco
                put("sequence", if (sequence.isNullOrBlank()) "" else sequence)
                put("zipcode", zipcode ?: "")
                put("address", address)
                // Without a complement, the stop is labelled "Adicionado manualmente".
                put("complement", complement ?: "Adicionado manualmente")
                put("neighborhood", neighborhood ?: "")
                put("latitude", latitude)
                put("longitude", longitude)
                put("status", "pending")
                put("is_commerce", 0)
                if (reordered) put("optimized_order", position + 1)
            }

            // This is the SQLite row id from insert, -1 on failure, not the text id stored above.
            val id = db.insert("stops", null, values)
            db.setTransactionSuccessful()
            println("✅ Parada inserida na posição $position (stop_number $targetStopNumber)")
            id
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Returns the number of stops removed; the route row stays.
     */
    suspend fun deleteStopsByRoute(routeId: String): Int = withContext(Dispatchers.IO) {
        db.delete("stops", "route_id = ?", arrayOf(routeId))
    }

    suspend fun deleteStop(stopId: String): Int = withContext(Dispatchers.IO) {
        db.delete("stops", "id = ?", arrayOf(stopId))
    }

    suspend fun undoSkip(stopId: String) = withContext(Dispatchers.IO) {
        val values = ContentValues().apply { put("status", "pending") }
        db.update("stops", values, "id = ?", arrayOf(stopId))
    }

    /**
     * Also clears delivered_at, unlike undoSkip.
     */
    suspend fun undoDelivery(stopId: String) = withContext(Dispatchers.IO) {
        val values = ContentValues().apply {
            put("status", "pending")
            putNull("delivered_at")
        }
        db.update("stops", values, "id = ?", arrayOf(stopId))
    }

    /**
     * For routes made here, server_route_id equals id, so a server id finds the route stored under
     * it.
     */
    suspend fun getRouteByServerId(serverId: String): Route? = withContext(Dispatchers.IO) {
        db.rawQuery(
            "SELECT id, name, is_optimized, polyline_data, map_zoom FROM routes WHERE server_route_id = ? LIMIT 1",
            arrayOf(serverId)
        ).use { c ->
            if (c.moveToFirst()) {
                Route(
                    id = c.getString(0),
                    name = c.getString(1),
                    isOptimized = c.getInt(2) == 1,
                    polylineData = c.getString(3),
                    mapZoom = c.getFloat(4).takeIf { it > 0f } ?: 15f
                )
            } else null
        }
    }

    /**
     * Keeps one start location in the row with id 1, replaced on each save.
     */
    fun saveStartLocation(lat: Double, lng: Double) {
        try {
            val values = ContentValues().apply {
                put("id", 1)
                put("lat", lat)
                put("lng", lng)
            }
            db.insertWithOnConflict("start_location", null, values, SQLiteDatabase.CONFLICT_REPLACE)
        } catch (e: Exception) {
            // Tabela pode não existir — cria agora e tenta novamente
            println("⚠️ saveStartLocation falhou, recriando tabela: ${e.message}")
            try {
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS start_location (
                        id INTEGER PRIMARY KEY,
                        lat REAL,
                        lng REAL
                    )
                """)
                val values = ContentValues().apply {
                    put("id", 1); put("lat", lat); put("lng", lng)
                }
                db.insertWithOnConflict("start_location", null, values, SQLiteDatabase.CONFLICT_REPLACE)
            } catch (e2: Exception) {
                println("❌ saveStartLocation: falha definitiva: ${e2.message}")
            }
        }
    }

    /**
     * Null when no start location has been saved.
     */
    fun loadStartLocation(): Pair<Double, Double>? {
        return db.rawQuery("SELECT lat, lng FROM start_location WHERE id = 1", null).use { cursor ->
            if (cursor.moveToFirst()) {
                Pair(cursor.getDouble(0), cursor.getDouble(1))
            } else null
        }
    }

    /** The shared writable handle (same as database; JVM name differs from database's getter). */
    @JvmName("getDatabaseHandle")
    fun getDatabase(): SQLiteDatabase = db

    /** The newest active route, or a new empty one when there is none. */
    suspend fun getOrCreateActiveRoute(): GetOrCreateRouteResult {
        // An existing active route is reused, so this creates a route only when none is active.
        val active = loadActiveRoute()
        if (active != null) return GetOrCreateRouteResult.Existing(active.id)
        val routeId = try {
            createNewRoute("", emptyList(), "#007BFF")
        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine still stops; other errors give Empty.
            if (e is kotlinx.coroutines.CancellationException) throw e
            println("❌ Erro ao criar rota ativa: ${e.message}")
            ""
        }
        return if (routeId.isEmpty()) GetOrCreateRouteResult.Empty else GetOrCreateRouteResult.Created(routeId)
    }

    /** id of the newest active route, or null. */
    suspend fun getActiveRoute(): String? = loadActiveRoute()?.id

    /** The viewed stop is kept as the route's last selected stop (see loadLastSelectedStopId). */
    suspend fun markStopAsViewed(routeId: String, stopId: String) = saveLastSelectedStop(routeId, stopId)

    /**
     * Same result as listSavedRoutes.
     */
    suspend fun getSavedRoutes(): List<Route> = listSavedRoutes()

    suspend fun findRouteByServerId(serverRouteId: String): Route? = getRouteByServerId(serverRouteId)

    /**
     * Stores a route downloaded from the server under its server id. Returns the local route id,
     * or "" when it could not be stored.
     */
    suspend fun createRouteFromServer(
        routeName: String,
        newStops: List<StopData>,
        serverRouteId: String
    ): String = try {
        // The server id becomes the local route id, so findRouteByServerId and getRouteByServerId
        // find it.
        createNewRoute(routeName, newStops, "#007BFF", serverRouteId)
    } catch (e: Exception) {
        if (e is kotlinx.coroutines.CancellationException) throw e
        println("❌ Erro ao criar rota do servidor: ${e.message}")
        ""
    }

    /** The zoom the user locked for this route (routes.map_zoom), or null when never locked. */
    suspend fun loadUserLockedZoom(routeId: String): Float? = withContext(Dispatchers.IO) {
        // A null or non-positive zoom gives null. Here there is no fallback to 15, unlike
        // loadActiveRoute.
        db.rawQuery("SELECT map_zoom FROM routes WHERE id = ?", arrayOf(routeId)).use { c ->
            if (c.moveToFirst() && !c.isNull(0)) c.getFloat(0).takeIf { it > 0f } else null
        }
    }

    /**
     * Same column as saveMapZoom.
     */
    suspend fun saveUserLockedZoom(routeId: String, zoom: Float) = saveMapZoom(routeId, zoom)

    /** The start and end stops chosen for server optimization ("gps_start", "saved_dest" or a stop id). */
    suspend fun saveStartEndPoints(routeId: String, startPointId: String?, endPointId: String?) =
        withContext(Dispatchers.IO) {
            val values = ContentValues().apply {
                // A null argument stores NULL in its column.
                put("start_point_id", startPointId)
                put("end_point_id", endPointId)
            }
            db.update("routes", values, "id = ?", arrayOf(routeId))
        }

    /** Resets the sync base (version and time of the last server state) of a server route. */
    suspend fun updateSyncBase(serverRouteId: String, baseVersion: Int, baseUpdatedAt: Long) =
        withContext(Dispatchers.IO) {
            val values = ContentValues().apply {
                put("sync_base_version", baseVersion)
                put("sync_base_updated_at", baseUpdatedAt)
            }
            // Matched by server_route_id rather than the local id; an unknown id changes no row.
            db.update("routes", values, "server_route_id = ?", arrayOf(serverRouteId))
        }

    /**
     * Built on the first push, then reused for later calls.
     */
    private val httpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Sends the route's stops, in display order, and its saved polyline to the server route
     * (PUT routes/{serverRouteId}/stops). Without a token or a server id nothing is sent.
     */
    suspend fun pushStopsToServer(routeId: String, token: String?) = withContext(Dispatchers.IO) {
        if (token.isNullOrEmpty()) return@withContext
        val serverRouteId = getServerRouteId(routeId) ?: return@withContext
        val stops = getStops(routeId)

        // The request body comes from stopsSyncRequest, with the stops in getStops order and the
        // saved path.
        val request = stopsSyncRequest(serverRouteId, token, stops, loadRoutePolyline(routeId))
        // execute blocks this IO thread until the server answers. use closes the response. The
        // HTTP code is only logged, and a network failure is thrown to the caller.
        httpClient.newCall(request).execute().use { response ->
            println("📡 pushStopsToServer: ${stops.size} paradas → HTTP ${response.code}")
        }
    }

    /**
     * Closes the handle before the helper; every later call on this object fails.
     */
    fun close() {
        db.close()
        dbHelper.close()
    }
}
