/*
 * Stores a navigation result pair: the polyline becomes navigatingPolyline and the numeric
 * distance is converted to Float.
 */
package com.elbelia.app.ui.viewmodels

import com.google.android.gms.maps.model.LatLng

internal class StartNavigationResultState(private val navResult: Pair<List<LatLng>, Number>) : (MapState) -> MapState {
    override fun invoke(state: MapState): MapState = state.copy(
        navigatingPolyline = navResult.first,
        navigatingDistance = navResult.second.toFloat()
    )
}
