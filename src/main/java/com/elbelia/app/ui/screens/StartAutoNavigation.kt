/*
 * Callback object that runs the auto-navigation sequence in a coroutine launched on the held
 * scope, passing along the view model, map state, user location and navigation view model.
 */
package com.elbelia.app.ui.screens

import androidx.compose.runtime.State
import com.google.android.gms.maps.model.LatLng
import com.elbelia.app.ui.viewmodels.MapState
import com.elbelia.app.ui.viewmodels.NavigationViewModel
import com.elbelia.app.ui.viewmodels.RealMapViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class StartAutoNavigation(
    private val scope: CoroutineScope,
    private val viewModel: RealMapViewModel,
    private val state: State<MapState>,
    private val userLocation: State<LatLng?>,
    private val navViewModel: NavigationViewModel
) : suspend () -> Unit {
    override suspend fun invoke() {
        // The sequence contains delays, so launching it lets invoke return right away instead of
        // suspending its caller through them.
        scope.launch {
            runAutoNavigation(
                viewModel = viewModel,
                state = state,
                userLocation = userLocation,
                navViewModel = navViewModel
            )
        }
    }
}
