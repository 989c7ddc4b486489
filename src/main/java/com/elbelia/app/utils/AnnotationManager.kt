/*
 * Keeps per-address annotations and pin corrections in two local SQLite tables and keeps them in
 * step with a backend over HTTP. Local writes go in with synced = 0; syncToServer and
 * syncPinCorrectionsToServer post the pending rows in one batch and set synced = 1 only after a
 * successful reply, while syncFromServer and syncPinCorrectionsFromServer pull the region's rows
 * and store them as synced. Each row is tagged with a region (country, state, city), taken from
 * tokenManager or found by reverse geocoding in getOrDetectRegion. applyPinCorrections moves stops
 * whose coordinates match a correction, and buildAnnotationMap indexes annotations by normalized
 * address. createTable must run before the other methods query the tables.
 */
package com.elbelia.app.utils

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.elbelia.app.ui.components.Stop
import java.net.URLEncoder
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * The Range lint check is suppressed because columns are looked up by name through getColumnIndex.
 * Every method works directly on the database passed in, which the caller opens and owns.
 */
@SuppressLint("Range")
class AnnotationManager(
    private val context: Context,
    private val tokenManager: TokenManager,
    internal val db: SQLiteDatabase
) {
    companion object {
        /**
         * Root of every backend endpoint used here; the reverse-geocoding request is the only one
         * sent to another host.
         */
        private const val BASE_URL = "https://backend.example"
        /**
         * Name of the annotations table, used in the SQL of createTable, buildAnnotationMap,
         * syncFromServer and syncToServer.
         */
        const val TABLE = "address_annotations"
    }

    /**
     * One client is shared by every request in this class, backend and geocoding alike. A call
     * that cannot connect or read within 15 seconds throws, and each caller here catches and logs
     * it.
     */
    internal val httpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    // ---------------------------------------------------------------
    // APLICAR PIN CORRECTIONS nas paradas
    // Substitui lat/lng de paradas que têm correção cadastrada
    // ---------------------------------------------------------------
    suspend fun applyPinCorrections(stops: List<Stop>): List<Stop> {
        // The whole table is read into memory on the IO dispatcher before any stop is touched.
        // There is no try here, so a query error, including a missing table, reaches the caller.
        val corrections = withContext(Dispatchers.IO) {
            val list = mutableListOf<PinCorrection>()
            db.rawQuery("SELECT * FROM pin_corrections", null).use { cursor ->
                while (cursor.moveToNext()) {
                    list.add(
                        PinCorrection(
                            id      = cursor.getString(cursor.getColumnIndexOrThrow("id")),
                            latOld  = cursor.getDouble(cursor.getColumnIndexOrThrow("lat_old")),
                            lngOld  = cursor.getDouble(cursor.getColumnIndexOrThrow("lng_old")),
                            latNew  = cursor.getDouble(cursor.getColumnIndexOrThrow("lat_new")),
                            lngNew  = cursor.getDouble(cursor.getColumnIndexOrThrow("lng_new")),
                            country = cursor.getString(cursor.getColumnIndexOrThrow("country")),
                            state   = cursor.getString(cursor.getColumnIndexOrThrow("state")),
                            city    = cursor.getString(cursor.getColumnIndexOrThrow("city")),
                            synced  = cursor.getInt(cursor.getColumnIndexOrThrow("synced")) == 1,
                        )
                    )
                }
            }
            list
        }

        // With no corrections the input list itself is returned, not a copy.
        if (corrections.isEmpty()) return stops

        // Matching uses exact Double equality on both coordinates, so a stop must carry the very
        // lat_old/lng_old stored; e.g. a stop at -23.5 matches lat_old -23.5 but not -23.50001. If
        // several rows share one old position, the first row the query returns wins. The output
        // keeps the input's order and size.
        return stops.map { stop ->
            val corrected = corrections.firstOrNull { corr ->
                corr.latOld == stop.latitude && corr.lngOld == stop.longitude
            }
            if (corrected != null) {
                println("📍 Pin correction aplicada: ${stop.address}")
                // Only latitude and longitude change; copy carries every other field of the stop
                // over.
                stop.copy(
                    latitude  = corrected.latNew,
                    longitude = corrected.lngNew
                )
            } else stop
        }
    }

    // ---------------------------------------------------------------
    // CARREGAR MAPA DE ANOTAÇÕES
    // normalizedAddress → annotation
    // ---------------------------------------------------------------
    suspend fun buildAnnotationMap(): Map<String, AddressAnnotation> {
        return withContext(Dispatchers.IO) {
            val map = mutableMapOf<String, AddressAnnotation>()
            db.rawQuery("SELECT * FROM $TABLE", null).use { cursor ->
                while (cursor.moveToNext()) {
                    val ann = cursorToAnnotation(cursor)
                    // Keys are normalized addresses, so rows that differ only in case, spacing,
                    // commas, dots or text after the first hyphen fall on one key, and the row
                    // read last wins. Example: "Rua A, 12 - Centro" and "rua a 12" both map to
                    // "rua a 12".
                    map[normalizeAddress(ann.address)] = ann
                }
            }
            println("📦 AnnotationMap carregado: ${map.size} entradas")
            map
        }
    }

    // ---------------------------------------------------------------
    // INICIALIZAÇÃO DAS TABELAS
    // ---------------------------------------------------------------
    fun createTable() {
        // IF NOT EXISTS turns both statements into no-ops when the table already exists, so this
        // can run on every start. It does not change an existing table whose columns differ.
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS $TABLE (
                id TEXT PRIMARY KEY,
                address TEXT NOT NULL,
                lat_corrected REAL,
                lng_corrected REAL,
                attention_text TEXT,
                country TEXT NOT NULL,
                state TEXT NOT NULL,
                city TEXT NOT NULL,
                synced INTEGER DEFAULT 0,
                server_updated_at TEXT DEFAULT ''
            )
        """)
        println("✅ Tabela address_annotations verificada/criada")

        // Rows are keyed by their own id, not by the old position, so one lat_old/lng_old can have
        // several corrections.
        db.execSQL("""
        CREATE TABLE IF NOT EXISTS pin_corrections (
            id TEXT PRIMARY KEY,
            lat_old REAL NOT NULL,
            lng_old REAL NOT NULL,
            lat_new REAL NOT NULL,
            lng_new REAL NOT NULL,
            country TEXT NOT NULL,
            state TEXT NOT NULL,
            city TEXT NOT NULL,
            synced INTEGER DEFAULT 0
        )
    """)
        println("✅ Tabela pin_corrections verificada/criada")
    }

    // ---------------------------------------------------------------
    // DETECÇÃO DE REGIÃO
    // Reverse geocoding via Photon Komoot
    // ---------------------------------------------------------------
    suspend fun getOrDetectRegion(lat: Double, lng: Double): Triple<String, String, String>? {
        // Verifica cache primeiro
        val cached = tokenManager.getRegion()
        // A cached region is returned as it is, whatever lat and lng are. The lookup runs only
        // when no region is cached, and a complete result is then handed to
        // tokenManager.saveRegion.
        if (cached != null) return cached

        return try {
            // Longitude comes first in the query, and only one result is asked for.
            val url = "https://photon.komoot.io/reverse?lon=$lng&lat=$lat&limit=1"
            val response = withContext(Dispatchers.IO) {
                val request = Request.Builder().url(url).get().build()
                httpClient.newCall(request).execute()
            }

            // Each failure path below returns null and saves nothing, so the next call tries the
            // lookup again.
            if (!response.isSuccessful) { response.close(); return null }

            val body = response.body?.string() ?: return null
            val json = JSONObject(body)
            val features = json.optJSONArray("features") ?: return null
            if (features.length() == 0) return null
            // Only the first feature's properties are read.
            val feature = features.getJSONObject(0).optJSONObject("properties")
                ?: return null

            val country = feature.optString("country", "")
            if (country.isEmpty()) return null

            // cidade: usa town ou village se não houver city na resposta da API
            val city = feature.optString("city", "").ifEmpty { feature.optString("town", "").ifEmpty { feature.optString("village", "") } }
            if (city.isEmpty()) return null  // sem cidade, não salva

            // A missing state falls back to the country name. Example: properties {country: "X",
            // town: "Y"} with no city key give city "Y", state "X" and the triple ("X", "X", "Y").
            val state = feature.optString("state", "").ifEmpty { country }

            println("📍 Região detectada: $country > $state > $city")
            tokenManager.saveRegion(country, state, city)
            Triple(country, state, city)

        } catch (e: Exception) {
            // Network, timeout and JSON errors all end here as null, like the checked failures
            // above.
            println("❌ Erro ao detectar região: $e")
            null
        }
    }

    // ---------------------------------------------------------------
    // UTILIDADES
    // ---------------------------------------------------------------
    fun normalizeAddress(address: String): String {
        // Only the text before the first hyphen is kept, so a hyphen inside a street name also
        // cuts off the rest. Worked: "Rua  A, 12 - Centro" → "rua  a, 12" → "rua a, 12" → "rua a
        // 12".
        var temp = address.split("-").first().trim().lowercase()
        temp = temp.replace(Regex("""\s+"""), " ")
        // Commas and dots are deleted rather than replaced by spaces, so "a,b" becomes "ab".
        return temp.replace(Regex("""[,.]"""), "")
    }

    private fun cursorToAnnotation(cursor: Cursor): AddressAnnotation {
        // The three nullable columns are checked with isNull, so a NULL coordinate becomes null
        // instead of the 0.0 that getDouble would return.
        val latIdx  = cursor.getColumnIndex("lat_corrected")
        val lngIdx  = cursor.getColumnIndex("lng_corrected")
        val attnIdx = cursor.getColumnIndex("attention_text")
        // A NULL server_updated_at is read as ""; the other text columns read here are NOT NULL in
        // the schema.
        return AddressAnnotation(
            id              = cursor.getString(cursor.getColumnIndexOrThrow("id")),
            address         = cursor.getString(cursor.getColumnIndexOrThrow("address")),
            latCorrected    = if (!cursor.isNull(latIdx)) cursor.getDouble(latIdx) else null,
            lngCorrected    = if (!cursor.isNull(lngIdx)) cursor.getDouble(lngIdx) else null,
            attentionText   = if (!cursor.isNull(attnIdx)) cursor.getString(attnIdx) else null,
            country         = cursor.getString(cursor.getColumnIndexOrThrow("country")),
            state           = cursor.getString(cursor.getColumnIndexOrThrow("state")),
            city            = cursor.getString(cursor.getColumnIndexOrThrow("city")),
            synced          = cursor.getInt(cursor.getColumnIndexOrThrow("synced")) == 1,
            serverUpdatedAt = cursor.getString(cursor.getColumnIndexOrThrow("server_updated_at")) ?: "",
        )
    }

    // ---------------------------------------------------------------
    // SALVAR ANOTAÇÃO LOCAL
    // ---------------------------------------------------------------
    suspend fun saveAnnotation(
        address: String,
        latCorrected: Double? = null,
        lngCorrected: Double? = null,
        attentionText: String? = null,
    ) {
        // Unlike savePinCorrection this never geocodes: if no region is stored yet, the call
        // returns and the annotation is dropped.
        val region = tokenManager.getRegion()
        println("🔍 saveAnnotation: region=$region, address=$address")
        if (region == null) return  // sem região, não salva
        val (country, state, city) = region

        // One row per (normalized) address: saving the same address again updates the fields
        // given (null ones keep their value), with synced = 0 so syncToServer sends it.
        withContext(Dispatchers.IO) {
            saveAnnotationLocally(address, latCorrected, lngCorrected, attentionText, country, state, city)
        }
    }


    /**
     * Stores the correction in pin_corrections (synced = 0), so applyPinCorrections uses it at
     * once, then posts it and marks it synced when the server takes it. The region is the saved
     * one, or is detected from the new position; without a region nothing is stored, and without
     * a token the row waits for syncPinCorrectionsToServer.
     */
    suspend fun savePinCorrection(latOld: Double, lngOld: Double, latNew: Double, lngNew: Double) {
        val region = getOrDetectRegion(latNew, lngNew) ?: return
        val (country, state, city) = region
        // Each call gets a fresh random id, so CONFLICT_REPLACE never meets an existing row here,
        // and correcting the same old position twice adds a second row.
        val correction = PinCorrection(UUID.randomUUID().toString(), latOld, lngOld, latNew, lngNew, country, state, city)
        withContext(Dispatchers.IO) {
            db.insertWithOnConflict("pin_corrections", null, ContentValues().apply {
                put("id", correction.id)
                put("lat_old", latOld)
                put("lng_old", lngOld)
                put("lat_new", latNew)
                put("lng_new", lngNew)
                put("country", country)
                put("state", state)
                put("city", city)
                put("synced", 0)
            }, SQLiteDatabase.CONFLICT_REPLACE)
        }
        println("📍 Pin correction salva: ($latOld,$lngOld) → ($latNew,$lngNew)")
        val token = tokenManager.getTokenNow() ?: return

        try {
            // The body has the same {corrections: [...]} shape as the batch post in
            // syncPinCorrectionsToServer, holding only this row under its local id, so a later
            // resend carries the same id.
            val correctionsArray = JSONArray().apply {
                put(JSONObject().apply {
                    put("id", correction.id)
                    put("lat_old", latOld)
                    put("lng_old", lngOld)
                    put("lat_new", latNew)
                    put("lng_new", lngNew)
                    put("country", country)
                    put("state", state)
                    put("city", city)
                })
            }
            val jsonBody = JSONObject().apply { put("corrections", correctionsArray) }
                .toString().toRequestBody("application/json".toMediaType())

            val request = Request.Builder()
                .url("$BASE_URL/api/annotations/pin-corrections")
                .post(jsonBody)
                .addHeader("Authorization", "Bearer $token")
                .build()

            // Only the status is read, so the response is closed at once.
            val response = withContext(Dispatchers.IO) { httpClient.newCall(request).execute().also { it.close() } }
            // On a non-2xx status or an exception the row stays at synced = 0 and goes out again
            // with the next syncPinCorrectionsToServer.
            if (response.isSuccessful) {
                println("✅ Pin correction enviada ao servidor: ($latOld,$lngOld) → ($latNew,$lngNew)")
                withContext(Dispatchers.IO) { markPinCorrectionsSynced(listOf(correction)) }
            } else {
                println("⚠️ Erro ao enviar pin correction: ${response.code}")
            }
        } catch (e: Exception) {
            println("❌ Erro savePinCorrection: $e")
        }
    }

    // ---------------------------------------------------------------
    // SYNC FROM SERVER
    // Busca anotações da região do usuário
    // ---------------------------------------------------------------
    suspend fun syncFromServer(country: String, state: String, city: String) {
        try {
            // lastSync is the server_time saved after the last complete pull. When it is empty the
            // region is fetched without since; otherwise it is passed unchanged as since.
            val lastSync = tokenManager.getAnnotationsLastSync()
            // Region parts are URL-encoded as UTF-8 form text, so a space becomes "+".
            val countryEnc = URLEncoder.encode(country, "UTF-8")
            val stateEnc   = URLEncoder.encode(state,   "UTF-8")
            val cityEnc    = URLEncoder.encode(city,     "UTF-8")

            val url = if (lastSync.isEmpty())
                "$BASE_URL/api/annotations?country=$countryEnc&state=$stateEnc&city=$cityEnc"
            else
                "$BASE_URL/api/annotations?country=$countryEnc&state=$stateEnc&city=$cityEnc&since=$lastSync"

            // Without a token the method returns here, before any request, and the pin-correction
            // syncs at the end are skipped as well, because return leaves the whole function.
            val token = tokenManager.getTokenNow() ?: return
            val request = Request.Builder()
                .url(url).get()
                .addHeader("Authorization", "Bearer $token")
                .build()

            val response = withContext(Dispatchers.IO) { httpClient.newCall(request).execute() }
            // A non-2xx reply also returns from the whole function and skips the pin-correction
            // syncs below. The response is closed first because its body is never read.
            if (!response.isSuccessful) {
                println("⚠️ Sync annotations falhou: ${response.code}")
                response.close()
                return
            }

            val body = response.body?.string() ?: return
            val results = JSONObject(body)
            val annotations = results.optJSONArray("annotations") ?: JSONArray()
            // A reply with no annotations key counts as an empty list, so it still moves lastSync
            // forward when server_time is present.
            val serverTime  = results.optString("server_time", "")

            withContext(Dispatchers.IO) {
                // Rows are written one at a time with no transaction. If a later item lacks a
                // required key, getString throws: items already written stay, server_time is not
                // saved, and the next pull starts again from the old point.
                for (i in 0 until annotations.length()) {
                    val m = annotations.getJSONObject(i)
                    val id = m.getString("id")
                    val cv = ContentValues().apply {
                        put("id",              id)
                        put("address",         m.getString("address"))
                        if (!m.isNull("lat_corrected")) put("lat_corrected", m.getDouble("lat_corrected"))
                        if (!m.isNull("lng_corrected")) put("lng_corrected", m.getDouble("lng_corrected"))
                        if (!m.isNull("attention_text")) put("attention_text", m.getString("attention_text"))
                        put("country",           m.getString("country"))
                        put("state",             m.getString("state"))
                        put("city",              m.getString("city"))
                        put("synced",            1)
                        put("server_updated_at", m.getString("updated_at"))
                    }
                    // CONFLICT_REPLACE deletes and reinserts the row with this id, so the server's
                    // copy replaces any local one, even one still at synced = 0. Nullable fields
                    // missing from the JSON become NULL instead of keeping their old values.
                    db.insertWithOnConflict(TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE)
                }
            }

            // server_time is saved only after every row is stored; a reply without it leaves
            // lastSync as it was.
            if (serverTime.isNotEmpty()) {
                tokenManager.saveAnnotationsLastSync(serverTime)
            }
            println("✅ Annotations sync: ${annotations.length()} itens recebidos")

        } catch (e: Exception) {
            println("❌ Erro syncFromServer: $e")
        }
        // The region's pin corrections travel with the annotations (the splash sync calls only
        // this): pending local ones are sent first, then the server's are pulled.
        syncPinCorrectionsToServer()
        // The order matters: a pulled row sharing an id with a pending local one would replace it
        // with synced = 1, and the local row would never be sent. Both calls run after a full pass
        // or a caught exception, but not after the early returns above.
        syncPinCorrectionsFromServer(country, state, city)
    }

    /**
     * Follows the same steps as syncFromServer for pin_corrections, using its own since value from
     * getPinCorrectionsLastSync, so the two pulls move forward separately.
     */
    suspend fun syncPinCorrectionsFromServer(country: String, state: String, city: String) {
        try {
            // Usa since incremental, igual ao syncFromServer
            val lastSync = tokenManager.getPinCorrectionsLastSync()
            val countryEnc = URLEncoder.encode(country, "UTF-8")
            val stateEnc   = URLEncoder.encode(state,   "UTF-8")
            val cityEnc    = URLEncoder.encode(city,     "UTF-8")

            val url = if (lastSync.isEmpty()) {
                "$BASE_URL/api/annotations/pin-corrections?country=$countryEnc&state=$stateEnc&city=$cityEnc"
            } else {
                "$BASE_URL/api/annotations/pin-corrections?country=$countryEnc&state=$stateEnc&city=$cityEnc&since=$lastSync"
            }

            val token = tokenManager.getTokenNow() ?: return
            val request = Request.Builder()
                .url(url).get()
                .addHeader("Authorization", "Bearer $token")
                .build()

            val response = withContext(Dispatchers.IO) { httpClient.newCall(request).execute() }
            // A non-2xx reply is dropped without a log line and leaves lastSync unchanged.
            if (!response.isSuccessful) { response.close(); return }

            val body        = response.body?.string() ?: return
            val json        = JSONObject(body)
            val corrections = json.optJSONArray("corrections") ?: JSONArray()
            val serverTime  = json.optString("server_time", "")

            withContext(Dispatchers.IO) {
                for (i in 0 until corrections.length()) {
                    val m = corrections.getJSONObject(i)
                    val cv = ContentValues().apply {
                        put("id",      m.getString("id"))
                        // All four coordinates are required: getDouble throws on a missing or
                        // non-numeric value, which ends the loop with earlier rows kept and
                        // server_time not saved.
                        put("lat_old", m.getDouble("lat_old"))
                        put("lng_old", m.getDouble("lng_old"))
                        put("lat_new", m.getDouble("lat_new"))
                        put("lng_new", m.getDouble("lng_new"))
                        put("country", m.getString("country"))
                        put("state",   m.getString("state"))
                        put("city",    m.getString("city"))
                        put("synced",  1)
                    }
                    // Replacing by id stores the server's row with synced = 1, overwriting a
                    // pending local row with the same id.
                    db.insertWithOnConflict("pin_corrections", null, cv, SQLiteDatabase.CONFLICT_REPLACE)
                }
            }

            // Salva server_time após sync bem-sucedido
            if (serverTime.isNotEmpty()) {
                tokenManager.savePinCorrectionsLastSync(serverTime)
            }

            println("✅ Pin corrections recebidas: ${corrections.length()}")
        } catch (e: Exception) {
            println("❌ Erro syncPinCorrectionsFromServer: $e")
        }
    }

    suspend fun syncPinCorrectionsToServer() {
        try {
            // The pending rows are read once, before the request. Rows added after this read are
            // left out of the batch and stay pending.
            val pending = withContext(Dispatchers.IO) {
                val list = mutableListOf<PinCorrection>()
                db.rawQuery("SELECT * FROM pin_corrections WHERE synced = 0", null).use { cursor ->
                    while (cursor.moveToNext()) {
                        list.add(PinCorrection(
                            id      = cursor.getString(cursor.getColumnIndexOrThrow("id")),
                            latOld  = cursor.getDouble(cursor.getColumnIndexOrThrow("lat_old")),
                            lngOld  = cursor.getDouble(cursor.getColumnIndexOrThrow("lng_old")),
                            latNew  = cursor.getDouble(cursor.getColumnIndexOrThrow("lat_new")),
                            lngNew  = cursor.getDouble(cursor.getColumnIndexOrThrow("lng_new")),
                            country = cursor.getString(cursor.getColumnIndexOrThrow("country")),
                            state   = cursor.getString(cursor.getColumnIndexOrThrow("state")),
                            city    = cursor.getString(cursor.getColumnIndexOrThrow("city")),
                            synced  = false,
                        ))
                    }
                }
                list
            }

            // When nothing is pending there is no token lookup and no request.
            if (pending.isEmpty()) return

            val token = tokenManager.getTokenNow() ?: return

            // All pending rows go out in a single POST, and the synced flag is not sent.
            val correctionsArray = JSONArray()
            for (c in pending) {
                correctionsArray.put(JSONObject().apply {
                    put("id",      c.id)
                    put("lat_old", c.latOld)
                    put("lng_old", c.lngOld)
                    put("lat_new", c.latNew)
                    put("lng_new", c.lngNew)
                    put("country", c.country)
                    put("state",   c.state)
                    put("city",    c.city)
                })
            }

            val jsonBody = JSONObject().apply {
                put("corrections", correctionsArray)
            }.toString().toRequestBody("application/json".toMediaType())

            val request = Request.Builder()
                .url("$BASE_URL/api/annotations/pin-corrections")
                .post(jsonBody)
                .addHeader("Authorization", "Bearer $token")
                .build()

            // Only the status is read, so the response is closed at once.
            val response = withContext(Dispatchers.IO) { httpClient.newCall(request).execute().also { it.close() } }
            // On a non-2xx reply every row stays at synced = 0, so the whole batch is sent again
            // next time.
            if (!response.isSuccessful) return

            withContext(Dispatchers.IO) {
                // Only the ids read above are marked, each with its own UPDATE.
                for (c in pending) {
                    db.update("pin_corrections", ContentValues().apply {
                        put("synced", 1)
                    }, "id = ?", arrayOf(c.id))
                }
            }
            println("✅ Pin corrections enviadas: ${pending.size}")

        } catch (e: Exception) {
            println("❌ Erro syncPinCorrectionsToServer: $e")
        }
    }

    // ---------------------------------------------------------------
    // SYNC TO SERVER
    // ---------------------------------------------------------------
    suspend fun syncToServer() {
        try {
            // Pending rows are read through cursorToAnnotation, so NULL coordinates or text come
            // back as null.
            val pending = withContext(Dispatchers.IO) {
                val list = mutableListOf<AddressAnnotation>()
                db.rawQuery("SELECT * FROM $TABLE WHERE synced = 0", null).use { cursor ->
                    while (cursor.moveToNext()) list.add(cursorToAnnotation(cursor))
                }
                list
            }
            // Returns before the token lookup when nothing is pending.
            if (pending.isEmpty()) return

            val token = tokenManager.getTokenNow() ?: return

            val annotationsArray = JSONArray()
            for (a in pending) {
                annotationsArray.put(JSONObject().apply {
                    put("id",      a.id)
                    put("address", a.address)
                    // Null fields are left out of the JSON instead of being sent as null.
                    a.latCorrected?.let  { put("lat_corrected", it) }
                    a.lngCorrected?.let  { put("lng_corrected", it) }
                    a.attentionText?.let { put("attention_text", it) }
                    put("country", a.country)
                    put("state",   a.state)
                    put("city",    a.city)
                })
            }

            val jsonBody = JSONObject().apply {
                put("annotations", annotationsArray)
            }.toString().toRequestBody("application/json".toMediaType())

            val request = Request.Builder()
                .url("$BASE_URL/api/annotations")
                .post(jsonBody)
                .addHeader("Authorization", "Bearer $token")
                .build()

            // Only the status is read, so the response is closed at once.
            val response = withContext(Dispatchers.IO) { httpClient.newCall(request).execute().also { it.close() } }
            // code and isSuccessful can still be read after close, which only releases the body.
            if (!response.isSuccessful) {
                println("⚠️ Erro ao enviar annotations: ${response.code}")
                return
            }

            // Rows are marked only after a successful reply, and only the ids read at the start.
            withContext(Dispatchers.IO) {
                for (a in pending) {
                    db.update(TABLE, ContentValues().apply { put("synced", 1) }, "id = ?", arrayOf(a.id))
                }
            }
            println("✅ Annotations enviadas: ${pending.size} itens")

        } catch (e: Exception) {
            // An error at any step, including a network call that throws, leaves every pending row
            // at synced = 0.
            println("❌ Erro syncToServer: $e")
        }
    }
}
