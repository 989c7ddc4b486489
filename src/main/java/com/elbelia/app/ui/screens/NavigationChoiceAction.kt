/*
 * Turns a navigation tap into either stopping or starting navigation. It stops navigation when
 * navigation is already running toward the selected stop. Otherwise it gives the view model a
 * callback that starts navigation from the current user location and map state. Both paths are
 * launched in the given coroutine scope, so invoke returns before they finish.
 */
package com.elbelia.app.ui.screens

import androidx.compose.runtime.State
import com.google.android.gms.maps.model.LatLng
import com.elbelia.app.ui.viewmodels.MapState
import com.elbelia.app.ui.viewmodels.NavigationViewModel
import com.elbelia.app.ui.viewmodels.RealMapViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class NavigationChoiceAction(
    private val viewModel: RealMapViewModel,
    private val scope: CoroutineScope,
    private val userLocation: State<LatLng?>,
    private val mapState: State<MapState>,
    private val navViewModel: NavigationViewModel,
) : () -> Unit {
    override fun invoke() {
        // The tap acts as a toggle only for the stop being
        // navigated to; navigation to a different stop starts a new choice instead.
        val navigating = mapState.value.navigationActive && mapState.value.navigatingToStopId == mapState.value.selectedStop?.id
        if (navigating) {
            scope.launch {
                stopNavigationCoroutine(viewModel, navViewModel)
            }
            return
        }
        // The start runs only from inside this lambda, so it happens only if
        // handleNavigationChoice calls it.
        viewModel.handleNavigationChoice {
            scope.launch {
                runNavigationStart(
                    viewModel = viewModel,
                    userLocation = userLocation,
                    state = mapState,
                    navViewModel = navViewModel,
                )
            }
        }
    }
}
