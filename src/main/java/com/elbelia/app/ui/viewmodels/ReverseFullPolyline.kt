package com.elbelia.app.ui.viewmodels

import com.google.android.gms.maps.model.LatLng
import kotlin.jvm.internal.Lambda

internal class ReverseFullPolyline(private val polyline: List<LatLng>) : Lambda<MapState>(1), (MapState) -> MapState {
    override fun invoke(state: MapState): MapState = state.copy(fullRoutePolyline = polyline)
}
