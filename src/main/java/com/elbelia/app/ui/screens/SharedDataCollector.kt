/*
 * Logs shared rows of string fields, but only when a non-empty pending route name is stored in the
 * private mb_prefs preferences.
 */
package com.elbelia.app.ui.screens

import android.content.Context
import kotlinx.coroutines.flow.FlowCollector

internal class SharedDataCollector(
    private val context: Context
) : FlowCollector<List<List<String>>?> {

    override suspend fun emit(value: List<List<String>>?) {
        // A null emission does nothing, and a missing preference becomes an empty name, so nothing
        // is logged.
        value?.let { rows ->
            val prefs = context.getSharedPreferences("mb_prefs", Context.MODE_PRIVATE)
            val pendingRouteName = prefs.getString("pending_route_name", "").orEmpty()
            
            if (pendingRouteName.isNotEmpty()) {
                println("🗺 processSharedData chamado | nome: '$pendingRouteName' | paradas: ${rows.size}")
            }
        }
    }
}
