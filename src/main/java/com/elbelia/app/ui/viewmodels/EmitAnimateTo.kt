/*
 * Turns a location fix and heading into one animated camera command, tuned for fast or slow
 * movement.
 */
package com.elbelia.app.ui.viewmodels

import com.google.android.gms.maps.model.LatLng

// ✅ Helper: emite AnimateTo com zoom, inclinação e duração conforme a velocidade
internal suspend fun emitAnimateTo(model: RealMapViewModel, newLocation: LatLng, isMovingFast: Boolean, heading: Float) {
    // A zoom the user locked always wins; otherwise fast movement gives 18 and slow gives 17.
    val zoomParaUsar = model._state.value.userLockedZoom ?: if (isMovingFast)
        18f
    else
        17f
    // Fast movement also gets a 45° tilt over 200 ms, and slow movement 30° over 800 ms.
    model._cameraCommand.emit(
        CameraCommand.AnimateTo(
            target = newLocation,
            zoom = zoomParaUsar,
            bearing = heading,
            tilt = if (isMovingFast) 45f else 30f,
            durationMs = if (isMovingFast) 200 else 800
        )
    )
}
