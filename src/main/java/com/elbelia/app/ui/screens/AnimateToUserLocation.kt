/*
 * Moves the map camera to a point at zoom 18 over 600 ms. While navigation is active, the view is
 * heading-up and tilted.
 */
package com.elbelia.app.ui.screens

import androidx.compose.runtime.State
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState
import com.elbelia.app.ui.viewmodels.MapState

private suspend fun animateToUserLocation(
    loc: LatLng,
    cameraPositionState: CameraPositionState,
    state: State<MapState>
) {
    val position = CameraPosition.Builder()
        .target(loc)
        .zoom(18f)
        .bearing(if (state.value.navigationActive) state.value.lastKnownHeading else 0f)
        .tilt(if (state.value.navigationActive) 45f else 0f)
        .build()
    cameraPositionState.animate(
        CameraUpdateFactory.newCameraPosition(position),
        600
    )
}
