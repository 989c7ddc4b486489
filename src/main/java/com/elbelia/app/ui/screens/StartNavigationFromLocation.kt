/*
 * Non-suspending callback that starts navigation to the selected stop by launching
 * runNavigationStart on the held scope with the view model, user location, map state and
 * navigation view model.
 */
package com.elbelia.app.ui.screens

import androidx.compose.runtime.State
import com.google.android.gms.maps.model.LatLng
import com.elbelia.app.ui.viewmodels.MapState
import com.elbelia.app.ui.viewmodels.NavigationViewModel
import com.elbelia.app.ui.viewmodels.RealMapViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class StartNavigationFromLocation(
    private val scope: CoroutineScope,
    private val viewModel: RealMapViewModel,
    private val userLocation: State<LatLng?>,
    private val state: State<MapState>,
    private val navViewModel: NavigationViewModel
) : () -> Unit {
    override fun invoke() {
        // A launch is needed because invoke is not suspend while runNavigationStart is; location
        // and selected stop are read when the coroutine runs, not when invoke is called.
        scope.launch {
            runNavigationStart(
                viewModel = viewModel,
                userLocation = userLocation,
                state = state,
                navViewModel = navViewModel
            )
        }
    }
}
