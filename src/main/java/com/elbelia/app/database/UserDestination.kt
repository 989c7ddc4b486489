package com.elbelia.app.database

/**
 * Destino de referência do utilizador
 * (ex.: casa, escritório, clínica).
 */
data class UserDestination(
    val id: Long = 0,
    /** Rótulo curto (ex.: "Casa") */
    val label: String,
    /** Endereço completo */
    val address: String,
    val lat: Double,
    val lng: Double
)
