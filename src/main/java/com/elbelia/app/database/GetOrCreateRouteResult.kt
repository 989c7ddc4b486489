package com.elbelia.app.database

/**
 * Result of DatabaseManager.getOrCreateActiveRoute: the active route found, a new empty one
 * created, or none when it could not be created.
 */
sealed class GetOrCreateRouteResult {
    data class Created(val routeId: String) : GetOrCreateRouteResult()
    data class Existing(val routeId: String) : GetOrCreateRouteResult()
    data object Empty : GetOrCreateRouteResult()
}
