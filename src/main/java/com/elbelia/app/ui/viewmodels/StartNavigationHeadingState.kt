package com.elbelia.app.ui.viewmodels

import kotlin.jvm.internal.Lambda

internal class StartNavigationHeadingState(private val heading: Float) : Lambda<MapState>(1), (MapState) -> MapState {
    override fun invoke(state: MapState): MapState = state.copy(cameraHeading = heading)
}
