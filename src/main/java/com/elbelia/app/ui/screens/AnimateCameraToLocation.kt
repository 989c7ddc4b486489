/*
 * Builds a camera position centred on the given location at zoom 18 with a 45 degree tilt, turned
 * to the last known heading from the map state, and animates the map camera to it over 600 ms.
 */
package com.elbelia.app.ui.screens

import androidx.compose.runtime.State
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState
import com.elbelia.app.ui.viewmodels.MapState
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.animateCameraToLocation(
    loc: LatLng,
    cameraPositionState: CameraPositionState,
    state: State<MapState>
) {
    // The heading is read once here, so later heading changes do not steer this animation.
    val position = CameraPosition.Builder()
        .target(loc)
        .zoom(18f)
        .bearing(state.value.lastKnownHeading)
        .tilt(45f)
        .build()
    val update = CameraUpdateFactory.newCameraPosition(position)
    cameraPositionState.animate(update, 600)
}
