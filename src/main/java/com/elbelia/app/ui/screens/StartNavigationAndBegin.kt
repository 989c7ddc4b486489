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
    val selected = state.value.selectedStop
    viewModel.handleStartNavigation()
    userLocation.value?.let { loc ->
        selected?.let { nextStop ->
            navViewModel.startNavigation(loc, nextStop.latitude, nextStop.longitude)
        }
    }
}
