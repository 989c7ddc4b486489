package com.elbelia.app.models

/**
 * A geocoded point: coordinates and the address text they belong to.
 */
data class Location(
    val latitude: Double,
    val longitude: Double,
    val address: String
)
