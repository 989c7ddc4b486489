package com.elbelia.app.ui.viewmodels

import com.elbelia.app.ui.components.Stop
import kotlin.jvm.internal.Lambda

internal class RestoreOriginalStops(private val originalStops: List<Stop>) : Lambda<MapState>(1), (MapState) -> MapState {
    override fun invoke(state: MapState): MapState = state.copy(
        currentStops = originalStops,
        allStops = originalStops,
        isOptimized = false,
        optimizedOrder = null,
        optimizationSummary = null
    )
}
