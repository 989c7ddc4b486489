/*
 * Runs the view model's mark-as-delivered handling. Then, only when a user location is known, it
 * asks the view model to navigate to the next stop through the navigation view model.
 */
package com.elbelia.app.ui.screens

import androidx.compose.runtime.State

import com.google.android.gms.maps.model.LatLng
import com.elbelia.app.ui.viewmodels.NavigationViewModel
import com.elbelia.app.ui.viewmodels.RealMapViewModel

internal suspend fun markDeliveredCoroutine(
    viewModel: RealMapViewModel,
    userLocation: State<LatLng?>,
    navViewModel: NavigationViewModel
) {
    viewModel.handleMarkAsDelivered()
    val loc = userLocation.value
    if (loc != null) {
        viewModel.navigateToNextStop(loc, navViewModel)
    }
}
