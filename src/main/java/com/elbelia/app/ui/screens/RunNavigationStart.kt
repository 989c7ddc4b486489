/*
 * Calls the view model's start-navigation handler, then starts route navigation from the user's
 * current location to the selected stop.
 */
package com.elbelia.app.ui.screens

import androidx.compose.runtime.State
import com.google.android.gms.maps.model.LatLng
import com.elbelia.app.ui.viewmodels.MapState
import com.elbelia.app.ui.viewmodels.NavigationViewModel
import com.elbelia.app.ui.viewmodels.RealMapViewModel

internal suspend fun runNavigationStart(
    viewModel: RealMapViewModel,
    userLocation: State<LatLng?>,
    state: State<MapState>,
    navViewModel: NavigationViewModel
) {
    viewModel.handleStartNavigation()
    // Navigation starts only when both a location and a selected stop exist; otherwise only the
    // handler runs.
    userLocation.value?.let { loc ->
        state.value.selectedStop?.let { stop ->
            navViewModel.startNavigation(loc, stop.latitude, stop.longitude)
        }
    }
}
