/*
 * Marks the current stop delivered, then routes to the next stop from the user's location.
 */
package com.elbelia.app.ui.screens

import androidx.compose.runtime.State
import com.google.android.gms.maps.model.LatLng
import com.elbelia.app.ui.viewmodels.NavigationViewModel
import com.elbelia.app.ui.viewmodels.RealMapViewModel

private suspend fun handleDeliveredAndNavigate(
    viewModel: RealMapViewModel,
    userLocation: State<LatLng?>,
    navViewModel: NavigationViewModel
) {
    viewModel.handleMarkAsDelivered()
    // With no known location, the stop is still marked delivered but navigation does not advance.
    userLocation.value?.let { loc ->
        viewModel.navigateToNextStop(loc, navViewModel)
    }
}
