/*
 * Describes a route file; size defaults to zero, and date and location default to empty.
 */
package com.elbelia.app.ui.viewmodels

data class RouteFile(
    val name: String,
    val path: String,
    val modificationTime: Long,
    val size: Long = 0L,
    val date: String = "",
    val location: String = ""
)
