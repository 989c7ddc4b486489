/*
 * Replaces the state's polyline points and marks that a route polyline exists.
 */
package com.elbelia.app.ui.viewmodels

import com.google.android.gms.maps.model.LatLng

private fun RealMapViewModel.applyExistingSyncedPolyline(
    polyline: List<LatLng>
) {
    _state.value = _state.value.copy(polylinePoints = polyline, hasRoutePolyline = true)
}
