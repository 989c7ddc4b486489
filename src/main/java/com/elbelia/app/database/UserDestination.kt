package com.elbelia.app.database

/**
 * Destino de refer&#234;ncia do utilizador
 * (ex.: casa, escrit&#243;rio, cl&#237;nica).
 */
data class UserDestination(
    val id: Long = 0,
    /** R&#243;tulo curto (ex.: "Casa") */
    val label: String,
    /** Endere&#231;o completo */
    val address: String,
    val lat: Double,
    val lng: Double
)
