/*
 * Applies camera commands from a flow to a Compose map camera. AnimateTo animates to a full
 * CameraPosition over its own duration, while JumpTo sets the position at once. The shared
 * userMovedMap flag suppresses only animated moves, so jumps still apply after manual panning.
 */
package com.elbelia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.maps.android.compose.CameraPositionState
import com.elbelia.app.ui.viewmodels.CameraCommand
import kotlinx.coroutines.flow.FlowCollector

internal class CameraCommandCollector(
    private val cameraPositionState: CameraPositionState,
    private val userMovedMap: MutableState<Boolean>
) : FlowCollector<CameraCommand> {

    override suspend fun emit(value: CameraCommand) {
        // Animated moves are ignored once the user has moved the map manually
        if (userMovedMap.value && value is CameraCommand.AnimateTo) return
        
        // Exceptions thrown while moving the camera are caught and printed, so they do not
        // propagate out of emit into the collecting flow.
        try {
            when (value) {
                is CameraCommand.AnimateTo -> {
                    val position = CameraPosition.Builder()
                        .target(value.target)
                        .zoom(value.zoom)
                        .bearing(value.bearing)
                        .tilt(value.tilt)
                        .build()
                    cameraPositionState.animate(
                        CameraUpdateFactory.newCameraPosition(position),
                        value.durationMs
                    )
                }
                is CameraCommand.JumpTo -> {
                    // A direct assignment has no animation, and fromLatLngZoom carries only target
                    // and zoom, so bearing and tilt reset to zero.
                    cameraPositionState.position = CameraPosition.fromLatLngZoom(value.target, value.zoom)
                }
            }
        } catch (e: Exception) {
            println("⚠️ Erro ao mover câmera: ${e.message}")
        }
    }
}
