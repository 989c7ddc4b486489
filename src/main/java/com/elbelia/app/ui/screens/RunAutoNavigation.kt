/*
 * Marks the selected stop delivered, then picks the next stop in the displayed list that is
 * neither delivered nor skipped, selects it, sets it as the navigation target and starts
 * navigation from the user's location.
 */
package com.elbelia.app.ui.screens

import androidx.compose.runtime.State
import com.google.android.gms.maps.model.LatLng
import com.elbelia.app.ui.viewmodels.MapState
import com.elbelia.app.ui.viewmodels.NavigationViewModel
import com.elbelia.app.ui.viewmodels.RealMapViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal suspend fun CoroutineScope.runAutoNavigation(
    viewModel: RealMapViewModel,
    state: State<MapState>,
    userLocation: State<LatLng?>,
    navViewModel: NavigationViewModel
) {
    // Captured before delivery so the index lookup below still finds the stop just handled.
    val currentStop = state.value.selectedStop
    viewModel.handleMarkAsDelivered()
    // The map state is read again after this pause.
    delay(300)
    // With no selected stop or no match the index is -1, so drop(0) searches the whole list and
    // take(0) adds nothing; index 2 of 5 checks 3 and 4, then 0 and 1.
    val currentIndex = state.value.displayedStops.indexOfFirst { it.id == currentStop?.id }
    // Next pending stop after the current one, else wrap around to the ones before it
    val nextStop = state.value.displayedStops
        .drop(currentIndex + 1)
        .firstOrNull { it.status != "delivered" && it.status != "skipped" }
        ?: state.value.displayedStops
            .take(currentIndex.coerceAtLeast(0))
            .firstOrNull { it.status != "delivered" && it.status != "skipped" }
        ?: return
    viewModel.selectStop(nextStop)
    viewModel.setNavigatingToStop(nextStop.id)
    delay(500)
    // Without a known location the stop stays selected, but navigation is not started.
    userLocation.value?.let { loc ->
        navViewModel.startNavigation(loc, nextStop.latitude, nextStop.longitude)
    }
}
