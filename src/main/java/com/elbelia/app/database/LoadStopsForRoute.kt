package com.elbelia.app.database

import com.elbelia.app.ui.components.Stop

suspend fun DatabaseManager.loadStopsForRoute(routeId: String): RouteWithStops? {
    println("🔍 loadStopsForRoute: routeId=$routeId")

    if (routeId.isEmpty()) {
        println("❌ routeId inválido: $routeId")
        return null
    }

    // Carregar stops primeiro
    val stops = mutableListOf<Stop>()
    // Stops with optimized_order sort by it. Stops without it fall back to stop_number, so both
    // numbers share one ordering.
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
            // A stored zoom of zero or below falls back to 15f.
            Route(
                id = cursor.getString(0),
                name = cursor.getString(1),
                isOptimized = cursor.getInt(2) == 1,
                routePolyline = cursor.getString(3),
                mapZoom = cursor.getFloat(4).takeIf { it > 0f } ?: 15f
            )
        } else null
    }

    // Returns null when the route row is missing, even if stops were found.
    return route?.let { RouteWithStops(it, stops) }
}
