/*
 * Stops navigation in both view models: the map view model's handling runs first, then the
 * navigation view model stops its own navigation.
 */
package com.elbelia.app.ui.screens

import com.elbelia.app.ui.viewmodels.NavigationViewModel
import com.elbelia.app.ui.viewmodels.RealMapViewModel

internal suspend fun stopNavigationCoroutine(
    viewModel: RealMapViewModel,
    navViewModel: NavigationViewModel
) {
    viewModel.handleStopNavigation()
    navViewModel.stopNavigation()
}
