/*
 * Resets every navigation field of a MapState at once, emptying the navigation polyline, zeroing
 * its distance and turning off following.
 */
package com.elbelia.app.ui.viewmodels


internal object ClearNavigationPolyline : (MapState) -> MapState {
    override fun invoke(state: MapState): MapState = state.copy(
        navigatingPolyline = emptyList(),
        navigatingDistance = 0f,
        triggerIntentNavigation = false,
        pendingNavStopId = null,
        isNavigating = false,
        isFollowingUser = false
    )
}
