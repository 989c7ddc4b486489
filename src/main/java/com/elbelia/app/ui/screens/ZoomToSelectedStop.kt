/*
 * Suspends while the map camera animates to the given stop's coordinates at zoom 17 over 500 ms,
 * so the caller resumes only after the camera has moved.
 */
package com.elbelia.app.ui.screens

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState
import com.elbelia.app.ui.components.Stop

suspend fun zoomToSelectedStop(
    cameraPositionState: CameraPositionState,
    stop: Stop
) {
    cameraPositionState.animate(
        update = CameraUpdateFactory.newLatLngZoom(
            LatLng(stop.latitude, stop.longitude),
            17f
        ),
        durationMs = 500
    )
}
