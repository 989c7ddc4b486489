/*
 * Uses the point at the map camera's center as the new stop's position, then looks up an address
 * for that point to refresh the stop's address text.
 */
package com.elbelia.app.ui.screens

import com.google.maps.android.compose.CameraPositionState
import com.elbelia.app.ui.viewmodels.RealMapViewModel

suspend fun updateNewStopPositionCoroutine(
    cameraPositionState: CameraPositionState,
    viewModel: RealMapViewModel
) {
    val center = cameraPositionState.position.target
    viewModel.updateNewStopPosition(center)
    val addr = viewModel.getAddressFromLocation(center.latitude, center.longitude)
    // No address found keeps the previous text.
    if (addr != null) viewModel.updateNewStopAddress(addr)
}
