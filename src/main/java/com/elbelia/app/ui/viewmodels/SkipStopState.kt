package com.elbelia.app.ui.viewmodels

import com.elbelia.app.ui.components.Stop
import kotlin.jvm.internal.Lambda

internal class SkipStopState(
    private val st: MapState,
    private val updatedStops: List<Stop>,
    private val nextStop: Stop?,
    private val stop: Stop
) : Lambda<MapState>(1), (MapState) -> MapState {
    override fun invoke(state: MapState): MapState = state.copy(
        allStops = st.allStops.map {
            if (it.id == stop.id) it.copy(commerceStatus = "skipped")
            else it
        },
        currentStops = updatedStops,
        activeStop   = nextStop
    )
}
