package com.elbelia.app.utils

/**
 * A moved pin: the stop's old coordinates and where the user put it, within a region.
 * synced is false until the server has the correction; autoApply marks corrections that are
 * applied to new routes automatically.
 */
data class PinCorrection(
    val id: String,
    val latOld: Double,
    val lngOld: Double,
    val latNew: Double,
    val lngNew: Double,
    val country: String,
    val state: String,
    val city: String,
    val synced: Boolean = false,
    val autoApply: Boolean = true
)
