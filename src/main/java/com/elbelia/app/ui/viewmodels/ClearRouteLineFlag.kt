package com.elbelia.app.ui.viewmodels

import kotlin.jvm.internal.Lambda

internal object ClearRouteLineFlag : Lambda<MapState>(1), (MapState) -> MapState {
    override fun invoke(state: MapState): MapState = state.copy(clearRouteLine = true)
}
