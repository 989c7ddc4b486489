package com.elbelia.app.ui.viewmodels

import kotlin.jvm.internal.Lambda

internal object ClearNavigationPolyline : Lambda<MapState>(1), (MapState) -> MapState {
    override fun invoke(state: MapState): MapState = state.copy(
        navigatingPolyline = emptyList(),
        navigatingDistance = 0f,
        triggerIntentNavigation = false,
        pendingNavStopId = null,
        isNavigating = false,
        isFollowingUser = false
    )
}
