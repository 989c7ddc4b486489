/*
 * A callable that, when invoked, animates the map camera to the user's last known location at zoom
 * 15 over 500 ms, running the animation in a coroutine launched in the given scope.
 */
package com.elbelia.app.ui.screens

import androidx.compose.runtime.State
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CenterOnUserLocation(
    private val userLocation: State<LatLng?>,
    private val scope: CoroutineScope,
    private val cameraPositionState: CameraPositionState
) : () -> Unit {
    override fun invoke() {
        // When the location is still null, invoking does nothing.
        userLocation.value?.let { loc ->
            scope.launch {
                cameraPositionState.animate(
                    CameraUpdateFactory.newLatLngZoom(loc, 15f), 500
                )
            }
        }
    }
}
