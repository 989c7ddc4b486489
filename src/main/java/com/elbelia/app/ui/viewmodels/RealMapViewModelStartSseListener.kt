package com.elbelia.app.ui.viewmodels

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.Request
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader

/**
 * SSE listener: mantém uma conexão persistente com o servidor.
 * Quando o servidor avisa de nova rota ou paradas alteradas, envia um evento
 * que dispara sincronização imediata.
 */
private fun RealMapViewModel.startSseListener(): Job = viewModelScope.launch(Dispatchers.IO) {
    while (true) {
        // Kept outside the try so a failure mid-stream can close it.
        var response: okhttp3.Response? = null
        try {
            val token = tokenManager.getTokenNow()
            // No token yet: wait 5s and retry instead of opening a stream without authorization.
            if (token == null) { delay(5_000L); continue }

            val streamReq = Request.Builder()
                .url("https://routes-server.example/api/routes/stream")
                .get()
                .addHeader("Authorization", "Bearer $token")
                .addHeader("Accept", "text/event-stream")
                .addHeader("Cache-Control", "no-cache")
                .build()

            // execute() is a blocking call; it returns once the server answers with status and
            // headers.
            response = optimizerClient.newCall(streamReq).execute()
            if (!response.isSuccessful) {
                println("⚠️ SSE: resposta ${response.code} — retry em 5s")
                // Closing the failed response releases its connection before the retry.
                response.close()
                delay(5_000L)
                continue
            }

            println("📡 SSE conectado")
            // Events are only received while a stream is open, so this first sync picks up changes
            // made while disconnected.
            syncWithServer() // sync imediato ao conectar
            syncStopsToServer()

            val stream = response.body?.byteStream() ?: run {
                response.close()
                delay(5_000L)
                continue
            }
            val reader = BufferedReader(InputStreamReader(stream))

            var line: String?
            while (reader.readLine().also { line = it } != null) {
                val raw = line ?: continue
                // Only "data:" lines carry the JSON event; other SSE fields and blank separator
                // lines are skipped.
                if (!raw.startsWith("data:")) continue
                val json = raw.removePrefix("data:").trim()
                // A malformed event is logged and dropped; the stream stays open.
                try {
                    val obj = JSONObject(json)
                    val type = obj.optString("type")
                    println("📨 SSE evento: $type")
                    when (type) {
                        "route_activated", "new_route" ->
                            syncLatestRouteFromServer()
                        "stops_updated" ->
                            syncWithServer()
                    }
                } catch (e: Exception) {
                    println("⚠️ SSE parse erro: ${e.message}")
                }
            }

            // Stream encerrado pelo servidor → reconecta rapidamente
            reader.close()
            response.close()
            println("⚠️ SSE stream encerrado — reconectando em 3s")
            // A normal close from the server retries after 3s; errors wait 5s.
            delay(3_000L)

        } catch (e: Exception) {
            // Any failure, including a network drop mid-stream, lands here; the open response is
            // closed and the loop reconnects.
            response?.close()
            println("⚠️ SSE erro: ${e.message} — retry em 5s")
            delay(5_000L)
        }
    }
}
