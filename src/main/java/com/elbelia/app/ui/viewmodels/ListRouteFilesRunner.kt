/*
 * Creates the route folder if needed, then publishes its Excel files to the UI state, newest
 * first.
 */
package com.elbelia.app.ui.viewmodels

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Lista arquivos Excel (.xlsx/.xls) na pasta de rotas do aparelho.
 */
internal class ListRouteFilesRunner(private val vm: HomeViewModel) {
    suspend fun run() {
        try {
            val rotasDir = File("/storage/emulated/0/Download/Rotas")
            if (!rotasDir.exists()) rotasDir.mkdirs()

            // listFiles() returns null when the folder can't be read, which yields an empty list.
            val files = rotasDir.listFiles()?.filter {
                it.isFile && (it.name.endsWith(".xlsx") || it.name.endsWith(".xls"))
            }?.map {
                RouteFile(it.name, it.absolutePath, it.lastModified())
            }?.sortedByDescending { it.modificationTime } ?: emptyList()

            withContext(Dispatchers.Main) { vm._uiState.value = vm._uiState.value.copy(routeFiles = files) }
        } catch (e: Exception) {
            // On error only a log line is printed, so routeFiles keeps its previous value.
            println("❌ Erro ao listar arquivos: ${e.message}")
        }
    }
}
