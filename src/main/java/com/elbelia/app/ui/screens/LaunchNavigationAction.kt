/*
 * Wraps starting navigation as a plain no-argument callback. Each call launches a new coroutine in
 * the given scope, and that coroutine runs launchNavigationCoroutine with the stored view models
 * and states.
 */
package com.elbelia.app.ui.screens

import androidx.compose.runtime.State

import com.google.android.gms.maps.model.LatLng
import com.elbelia.app.ui.viewmodels.MapState
import com.elbelia.app.ui.viewmodels.NavigationViewModel
import com.elbelia.app.ui.viewmodels.RealMapViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LaunchNavigationAction(
    private val scope: CoroutineScope,
    private val viewModel: RealMapViewModel,
    private val userLocation: State<LatLng?>,
    private val state: State<MapState>,
    private val navViewModel: NavigationViewModel
) : () -> Unit {
    override fun invoke() {
        // The State holders are passed rather than their values, so the coroutine reads location
        // and stop only when it runs.
        scope.launch {
            launchNavigationCoroutine(
                viewModel,
                userLocation,
                state,
                navViewModel
            )
        }
    }
}
