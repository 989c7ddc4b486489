/*
 * Probes a public site for internet access, then, only if that succeeds, the auth server's health
 * endpoint, and publishes both results into the view model's UI state on the main thread.
 */
package com.elbelia.app.ui.viewmodels

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * Verifica conexão com a internet e status do servidor de autenticação.
 */
internal class ConnectivityCheckRunner(private val vm: HomeViewModel) {
    suspend fun run() {
        try {
            // execute() blocks, so run() must be called off the main thread; use closes the
            // response body.
            val ok = vm.client.newCall(
                Request.Builder().url("https://www.google.com").build()
            ).execute().use { it.isSuccessful }

            withContext(Dispatchers.Main) { vm._uiState.value = vm._uiState.value.copy(internetOk = ok) }

            if (ok) {
                val serverOk = vm.client.newCall(
                    Request.Builder().url("https://auth-server.example/health/auth").build()
                ).execute().use { it.isSuccessful }
                withContext(Dispatchers.Main) { vm._uiState.value = vm._uiState.value.copy(serverOk = serverOk) }
            } else {
                // Without internet the server check is skipped and reported as down.
                withContext(Dispatchers.Main) { vm._uiState.value = vm._uiState.value.copy(serverOk = false) }
            }
        } catch (_: Exception) {
            // Any failure in either request, including the second, resets both flags to false and
            // overwrites an internetOk already set to true.
            withContext(Dispatchers.Main) { vm._uiState.value = vm._uiState.value.copy(internetOk = false, serverOk = false) }
        }
    }
}
