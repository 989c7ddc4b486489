package com.elbelia.app.ui.viewmodels

import com.google.android.gms.maps.model.LatLng

/**
 * Only the first element, the point list, is read from the result.
 */
internal class RouteRecalcResultReducer(private val navResult: Pair<List<LatLng>, *>) : (MapState) -> MapState {
    override fun invoke(it: MapState) = it.copy(
        userRoutePolyline = navResult.first,
        isFirstLocationUpdate = false,
    )
}
