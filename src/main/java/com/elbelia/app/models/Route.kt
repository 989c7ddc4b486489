/*
 * Holds a route's fields as an immutable value; every field has a default, and status starts as
 * active.
 */
package com.elbelia.app.models

data class Route(
    val id: Int = 0,
    val name: String = "",
    val date: String = "",
    val color: String = "",
    val status: String = "active",
    val createdAt: String = "",
    val isOptimized: Boolean = false,
    val polylineData: String? = null,
    val stopCount: Int = 0,
    val pendingCount: Int = 0
)
