package com.elbelia.app.utils

import com.elbelia.app.ui.components.Stop
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

// ─────────────────────────────────────────────────────────────────────────────
// 🧭 Utilitários Geográficos
// ─────────────────────────────────────────────────────────────────────────────

/**
 * Ajusta posições de marcadores sobrepostos
 * para que todos fiquem individualmente visíveis no mapa.
 */
fun adjustOverlappingMarkers(stops: List<Stop>): List<Stop> {
    // Works on a copy, so the caller's list keeps its original coordinates.
    val adjusted = stops.toMutableList()
    
    for (i in adjusted.indices) {
        // Each pair is compared once, and a stop already shifted is compared at its new position
        // in later pairs.
        for (j in (i+1) until adjusted.size) {
            // The shift is 0.00008 degrees on both axes, about 8.9 m in latitude, since 0.00008 ×
            // 111.2 km per degree ≈ 0.0089 km.
            val distance = calculateDistance(
                lat1 = adjusted[i].latitude, lon1 = adjusted[i].longitude,
                lat2 = adjusted[j].latitude, lon2 = adjusted[j].longitude
            )
            
            // Se estão a menos de 0,1 metro (0.0001 km), ajustar a segunda posição
            if (distance < 0.0001) {
                // Adicionar offset suficiente para separá-los
                adjusted[j] = adjusted[j].copy(
                    latitude = adjusted[j].latitude + 0.00008,
                    longitude = adjusted[j].longitude + 0.00008
                )
            }
        }
    }
    return adjusted
}

/**
 * Calcula a distância entre duas coordenadas geográficas em quilômetros.
 */
fun calculateDistance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
    val earthRadius = 6371.0 // Raio da Terra em km
    val dLat = (lat2 - lat1) * PI / 180.0
    val dLon = (lon2 - lon1) * PI / 180.0

    val a = sin(dLat / 2) * sin(dLat / 2) +
            cos(lat1 * PI / 180.0) * cos(lat2 * PI / 180.0) *
            sin(dLon / 2) * sin(dLon / 2)
    // Haversine central angle in radians; for 0.001 degrees of latitude, c ≈ 1.745e-5, giving 6371
    // × c ≈ 0.111 km.
    val c = 2 * atan2(sqrt(a), sqrt(1 - a))
    
    return earthRadius * c
}

/**
 * Encontra a melhor posição para inserir uma nova parada na rota existente,
 * minimizando o detour (desvio) adicionado.
 */
fun findBestInsertPosition(newStop: Stop, route: List<Stop>): Int {
    if (route.isEmpty()) return 0
    if (route.size == 1) {
        val distance = calculateDistance(
            route[0].latitude, route[0].longitude,
            newStop.latitude, newStop.longitude
        )
        // With a single stop, the new stop goes after it when within 5 km, otherwise before it.
        return if (distance < 5.0) 1 else 0
    }

    var bestPosition = 0
    var minDetour = Double.MAX_VALUE

    // Inclusive range: size + 1 slots, from before the first stop to after the last.
    for (i in 0..route.size) {
        val detour = when (i) {
            0 -> {
                // Inserir no começo
                calculateDistance(
                    newStop.latitude, newStop.longitude,
                    route[0].latitude, route[0].longitude
                )
            }

            route.size -> {
                // Inserir no fim
                calculateDistance(
                    route[i - 1].latitude, route[i - 1].longitude,
                    newStop.latitude, newStop.longitude
                )
            }

            else -> {
                // Inserir no meio
                val before = route[i - 1]
                val after = route[i]

                val oldDistance = calculateDistance(
                    before.latitude, before.longitude,
                    after.latitude, after.longitude
                )

                val newDistance1 = calculateDistance(
                    before.latitude, before.longitude,
                    newStop.latitude, newStop.longitude
                )

                val newDistance2 = calculateDistance(
                    newStop.latitude, newStop.longitude,
                    after.latitude, after.longitude
                )

                // Added length: legs of 1.5 km and 1.5 km replacing a 2 km leg give a 1 km detour.
                newDistance1 + newDistance2 - oldDistance
            }
        }

        // Strict comparison keeps the earliest slot on ties.
        if (detour < minDetour) {
            minDetour = detour
            bestPosition = i
        }
    }

    return bestPosition
}
