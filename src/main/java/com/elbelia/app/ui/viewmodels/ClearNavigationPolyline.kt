package com.elbelia.app.ui.viewmodels


internal object ClearNavigationPolyline : (MapState) -> MapState {
    override fun invoke(state: MapState): MapState = state.copy(
        userRoutePolyline = emptyList(),
        navigationRouteTotalM = 0f,
        triggerIntentNavigation = false,
        pendingNavStopId = null,
        navigationActive = false,
        isFollowingUser = false
    )
}
