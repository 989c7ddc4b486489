/*
 * Starts navigation in the map view model, then passes the user's location and the selected stop's
 * coordinates to the navigation view model.
 */
package com.elbelia.app.ui.screens

import androidx.compose.runtime.State
import com.google.android.gms.maps.model.LatLng
import com.elbelia.app.ui.viewmodels.MapState
import com.elbelia.app.ui.viewmodels.NavigationViewModel
import com.elbelia.app.ui.viewmodels.RealMapViewModel

private suspend fun startNavigationAndBegin(
    viewModel: RealMapViewModel,
    userLocation: State<LatLng?>,
    state: State<MapState>,
    navViewModel: NavigationViewModel
) {
    viewModel.handleStartNavigation()
    // Routing to the stop begins only when both a location and a selected stop exist.
    userLocation.value?.let { loc ->
        state.value.selectedStop?.let { nextStop ->
            navViewModel.startNavigation(loc, nextStop.latitude, nextStop.longitude)
        }
    }
}
