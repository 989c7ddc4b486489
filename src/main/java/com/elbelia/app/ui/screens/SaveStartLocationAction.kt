/*
 * Callable that saves the user's current coordinates as the start location, then opens the home
 * sheet.
 */
package com.elbelia.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.google.android.gms.maps.model.LatLng
import com.elbelia.app.ui.viewmodels.RealMapViewModel

class SaveStartLocationAction(
    private val userLocation: State<LatLng?>,
    private val viewModel: RealMapViewModel,
    private val showHomeSheet: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        userLocation.value?.let { loc ->
            viewModel.saveStartLocation(loc.latitude, loc.longitude)
        }
        // The sheet opens even when no location is known and nothing was saved.
        showHomeSheet.value = true
    }
}
