package com.elbelia.app.ui.viewmodels

import com.google.android.gms.maps.model.LatLng

/**
 * A null polyline is stored as an empty line; only the end flag is reset.
 */
internal class StartEndPolylineUpdate(
    private val polyline: List<LatLng>?,
) : (MapState) -> MapState {
    override fun invoke(it: MapState): MapState =
        it.copy(
            routePolyline =
                polyline ?: emptyList(),

            isEndIntent = false,
        )
}
