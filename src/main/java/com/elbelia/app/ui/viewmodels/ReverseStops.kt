package com.elbelia.app.ui.viewmodels

import com.elbelia.app.ui.components.Stop
import kotlin.jvm.internal.Lambda

internal class ReverseStops(private val reversed: List<Stop>) : Lambda<MapState>(1), (MapState) -> MapState {
    override fun invoke(state: MapState): MapState = state.copy(
        currentStops = reversed,
        allStops = reversed
    )
}
