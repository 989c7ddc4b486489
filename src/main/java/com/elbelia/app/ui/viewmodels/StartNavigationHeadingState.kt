/*
 * Copies the map state with only the camera heading replaced.
 */
package com.elbelia.app.ui.viewmodels


internal class StartNavigationHeadingState(private val heading: Float) : (MapState) -> MapState {
    override fun invoke(state: MapState): MapState = state.copy(cameraHeading = heading)
}
