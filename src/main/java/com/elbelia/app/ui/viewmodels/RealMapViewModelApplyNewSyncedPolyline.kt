/*
 * Stores the given points as the map polyline and sets hasRoutePolyline to true.
 */
package com.elbelia.app.ui.viewmodels

import com.google.android.gms.maps.model.LatLng

private fun RealMapViewModel.applyNewSyncedPolyline(
    polyline: List<LatLng>
) {
    _state.value = _state.value.copy(polylinePoints = polyline, hasRoutePolyline = true)
}
