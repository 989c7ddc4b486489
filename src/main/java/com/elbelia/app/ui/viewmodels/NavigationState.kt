package com.elbelia.app.ui.viewmodels

import com.google.android.gms.maps.model.LatLng

/**
 * Defaults give the idle state: empty route, zero total and heading, not navigating.
 */
data class NavigationState(
    val userRoutePolyline: List<LatLng> = emptyList(),
    val navigationRouteTotalM: Float = 0f,
    val isOffRoute: Boolean = false,
    val routeRecalculating: Boolean = false,
    val nextInstruction: NavInstruction = NavInstruction(),
    val lastKnownHeading: Float = 0f,
    val isMuted: Boolean = false,
    val isNavigating: Boolean = false,
    // Along the route from the nearest vertex to the vertex where the next turn was found.
    val distanceToTurnM: Float = 0f,
)
