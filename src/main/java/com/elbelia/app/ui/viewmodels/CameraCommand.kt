/*
 * Describes map camera moves as a sealed set, so a when over CameraCommand can cover every case.
 */
package com.elbelia.app.ui.viewmodels

/**
 * Comandos para controlar a câmera do mapa.
 */
sealed class CameraCommand {
    /**
     * Bearing and tilt default to 0, and the duration defaults to 1500 ms.
     */
    data class AnimateTo(
        val target: com.google.android.gms.maps.model.LatLng,
        val zoom: Float,
        val bearing: Float = 0f,
        val tilt: Float = 0f,
        val durationMs: Int = 1500
    ) : CameraCommand()

    data class JumpTo(
        val target: com.google.android.gms.maps.model.LatLng,
        val zoom: Float
    ) : CameraCommand()
}
