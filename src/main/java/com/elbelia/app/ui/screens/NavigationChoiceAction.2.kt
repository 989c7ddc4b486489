package com.elbelia.app.ui.screens

import androidx.compose.runtime.State
import com.google.android.gms.maps.model.LatLng
import com.elbelia.app.ui.viewmodels.MapState
import com.elbelia.app.ui.viewmodels.NavigationViewModel
import com.elbelia.app.ui.viewmodels.RealMapViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Suppress("FunctionName")
internal class NavigationChoiceAction(
    private val scope: CoroutineScope,
    private val viewModel: RealMapViewModel,
    private val state: State<MapState>,
    private val userLocation: State<LatLng?>,
    private val navViewModel: NavigationViewModel
) : () -> Unit {
    override fun invoke() {
        // Throws if no stop is selected. The tap acts as a toggle only for the stop being
        // navigated to; navigation to a different stop starts a new choice instead.
        val navigating = state.value.navigationActive && state.value.navigatingToStopId == state.value.selectedStop!!.id
        if (navigating) {
            scope.launch {
                onNavigationStopReached(viewModel)
            }
        } else {
            // The start runs only through the view model's callback, which launches on the
            // caller's scope.
            viewModel.handleNavigationChoice {
                scope.launch {
                    startNavigationChoice(viewModel, userLocation, state, navViewModel)
                }
            }
        }
    }
}
