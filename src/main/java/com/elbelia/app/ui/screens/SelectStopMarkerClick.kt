/*
 * Marker click callback that, outside navigation mode, selects its stop and clears the shared icon
 * cache so icons are rebuilt with the new focus.
 */
package com.elbelia.app.ui.screens

import androidx.compose.runtime.State
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.Marker
import com.elbelia.app.ui.components.Stop
import com.elbelia.app.ui.viewmodels.MapState
import com.elbelia.app.ui.viewmodels.RealMapViewModel

class SelectStopMarkerClick(
    private val viewModel: RealMapViewModel,
    private val stop: Stop,
    private val markerCache: MutableMap<String, BitmapDescriptor>,
    private val state: State<MapState>,
) : (Marker) -> Boolean {

    override fun invoke(marker: Marker): Boolean {
        if (!state.value.isNavigationMode) {
            viewModel.selectStop(stop)
            markerCache.clear()
        }
        // Returning true consumes the click, skipping the map's default marker behaviour even in
        // navigation mode.
        return true
    }
}
