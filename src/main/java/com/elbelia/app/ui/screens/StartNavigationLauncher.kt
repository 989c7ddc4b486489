/*
 * Callback that launches a coroutine on the given scope: it lets the map view model handle the
 * navigation start, then routes from the user's location to the selected stop's coordinates
 * through the navigation view model, skipping routing when either value is null.
 */
package com.elbelia.app.ui.screens

import androidx.compose.runtime.State
import com.google.android.gms.maps.model.LatLng
import com.elbelia.app.ui.viewmodels.MapState
import com.elbelia.app.ui.viewmodels.NavigationViewModel
import com.elbelia.app.ui.viewmodels.RealMapViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class StartNavigationLauncher(
    private val scope: CoroutineScope,
    private val viewModel: RealMapViewModel,
    private val userLocation: State<LatLng?>,
    private val state: State<MapState>,
    private val navViewModel: NavigationViewModel
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            viewModel.handleStartNavigation()
            // These are read inside the coroutine after handleStartNavigation, so they hold the
            // values at that point, not at invoke time.
            val loc = userLocation.value
            if (loc != null) {
                val selectedStop = state.value.selectedStop
                if (selectedStop != null) {
                    println("🧭 LANDSCAPE navViewModel.startNavigation: ${selectedStop.address}")
                    navViewModel.startNavigation(loc, selectedStop.latitude, selectedStop.longitude)
                }
            }
        }
    }
}
