/*
 * File-private suspend function that animates the map camera to a stop's coordinates at zoom 17
 * over 500 ms, returning once the animation ends.
 */
package com.elbelia.app.ui.screens

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState
import com.elbelia.app.ui.components.Stop

private suspend fun zoomToStop(
    cameraPositionState: CameraPositionState,
    stop: Stop
) {
    cameraPositionState.animate(
        update = CameraUpdateFactory.newLatLngZoom(LatLng(stop.latitude, stop.longitude), 17f),
        durationMs = 500
    )
}
