/*
 * Click handler for a single stop's marker: outside navigation mode it selects that stop and
 * empties the shared marker icon cache, and in every case it consumes the click.
 */
package com.elbelia.app.ui.screens

import androidx.compose.runtime.State
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.Marker
import com.elbelia.app.ui.components.Stop
import com.elbelia.app.ui.viewmodels.MapState
import com.elbelia.app.ui.viewmodels.RealMapViewModel

internal class StopMarkerClick(
    private val viewModel: RealMapViewModel,
    private val stop: Stop,
    private val markerCache: MutableMap<String, BitmapDescriptor>,
    private val state: State<MapState>
) : (Marker) -> Boolean {
    override fun invoke(marker: Marker): Boolean {
        // The selection stays fixed while navigating
        if (!state.value.isNavigationMode) {
            viewModel.selectStop(stop)
            // Clears every cached descriptor, not only this stop's entry.
            markerCache.clear()
        }
        return true
    }
}
