/*
 * Route record in which only id and name are required; every other field has a default.
 */
package com.elbelia.app.database

data class Route(
    val id: String,
    val name: String,
    val isOptimized: Boolean = false,
    val polylineData: String? = null,
    val color: String = "#007BFF",
    val createdAt: Long = 0,
    val stopCount: Int = 0,
    val mapZoom: Float = 15f
)
