/*
 * Builds a camera position centred on the given location at a fixed zoom of 18, reads the current
 * map and navigation state to choose bearing and tilt, and then animates the map camera there over
 * 600 milliseconds.
 */
package com.elbelia.app.ui.screens

import androidx.compose.runtime.State

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState
import com.elbelia.app.ui.viewmodels.MapState
import com.elbelia.app.ui.viewmodels.NavigationState

// While navigating, the camera follows the heading and tilts; otherwise it stays flat and north-up.
internal suspend fun animateCameraCoroutine(
    loc: LatLng,
    cameraPositionState: CameraPositionState,
    state: State<MapState>,
    navState: State<NavigationState>
) {
    // The state values are read only once, when the position is built, so later heading changes
    // need another call.
    val cameraPosition = CameraPosition.Builder()
        .target(loc)
        .zoom(18f)
        .bearing(if (state.value.navigationActive) navState.value.lastKnownHeading else 0f)
        .tilt(if (state.value.navigationActive) 45f else 0f)
        .build()
    val cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition)
    // animate is a suspend call, so callers must run this inside a coroutine.
    cameraPositionState.animate(cameraUpdate, durationMs = 600)
}
