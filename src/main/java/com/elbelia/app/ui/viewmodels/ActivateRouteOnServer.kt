package com.elbelia.app.ui.viewmodels

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Ativa a rota no servidor; bloco IO de [RealMapViewModel.loadSavedRoute] (ext. sobre a VM).
 */
internal suspend fun RealMapViewModel.activateRouteOnServer(serverRouteId: String) {
    // Any exception is logged and swallowed, so a failed activation never stops the route from
    // loading.
    try {
        // Without a token, activation is silently skipped.
        val token = tokenManager.getTokenNow() ?: return
        val request = Request.Builder()
            .url("https://routes.example/api/routes/$serverRouteId/activate")
            .put("".toRequestBody())
            .addHeader("Authorization", "Bearer $token")
            .build()
        // Closing the response releases the connection; an error status is not a success.
        val code = optimizerClient.newCall(request).execute().use { it.code }
        if (code !in 200..299) { println("⚠️ Erro ao ativar rota no servidor: HTTP $code"); return }
        println("✅ Rota ativada no servidor: $serverRouteId")
    } catch (e: Exception) {
        println("⚠️ Erro ao ativar rota no servidor: ${e.message}")
    }
}
