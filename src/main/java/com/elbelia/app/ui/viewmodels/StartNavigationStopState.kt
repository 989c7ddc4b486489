package com.elbelia.app.ui.viewmodels

import com.elbelia.app.ui.components.Stop
import kotlin.jvm.internal.Lambda

internal class StartNavigationStopState(private val stop: Stop) : Lambda<MapState>(1), (MapState) -> MapState {
    override fun invoke(state: MapState): MapState = state.copy(
        pendingNavStopId = stop.id,
        triggerIntentNavigation = true
    )
}
