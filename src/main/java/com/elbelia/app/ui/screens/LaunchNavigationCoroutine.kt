/*
 * Starts navigation in the map view model first. Then, if both a user location and a selected stop
 * exist, it starts route navigation from that location to the stop's coordinates.
 */
package com.elbelia.app.ui.screens

import androidx.compose.runtime.State

import com.google.android.gms.maps.model.LatLng
import com.elbelia.app.ui.viewmodels.MapState
import com.elbelia.app.ui.viewmodels.NavigationViewModel
import com.elbelia.app.ui.viewmodels.RealMapViewModel

internal suspend fun launchNavigationCoroutine(
    viewModel: RealMapViewModel,
    userLocation: State<LatLng?>,
    state: State<MapState>,
    navViewModel: NavigationViewModel
) {
    viewModel.handleStartNavigation()
    val loc = userLocation.value
    // With no location fix or no selected stop, only the map view model's handling runs.
    if (loc != null) {
        val stop = state.value.selectedStop
        if (stop != null) {
            navViewModel.startNavigation(loc, stop.latitude, stop.longitude)
        }
    }
}
