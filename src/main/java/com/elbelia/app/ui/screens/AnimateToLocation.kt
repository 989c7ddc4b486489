/*
 * Moves the map camera to a point at zoom 18: during navigation it turns to the last known heading
 * and tilts 45 degrees, otherwise it faces north and lies flat.
 */
package com.elbelia.app.ui.screens

import androidx.compose.runtime.State
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState
import com.elbelia.app.ui.viewmodels.MapState
import com.elbelia.app.ui.viewmodels.NavigationState

suspend fun animateToLocation(
    loc: LatLng,
    cameraPositionState: CameraPositionState,
    mapState: State<MapState>,
    navState: State<NavigationState>,
) {
    val cameraPosition =
        CameraPosition
            .Builder()
            .target(loc)
            .zoom(18f)
            .bearing(if (mapState.value.navigationActive) navState.value.lastKnownHeading else 0f)
            .tilt(if (mapState.value.navigationActive) 45f else 0f)
            .build()
    val cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition)
    // Suspends until the 600 ms animation finishes, so callers resume only once the camera has
    // arrived.
    cameraPositionState.animate(cameraUpdate, 600)
}
