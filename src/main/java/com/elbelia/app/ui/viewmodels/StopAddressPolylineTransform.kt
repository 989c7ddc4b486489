package com.elbelia.app.ui.viewmodels

import com.google.android.gms.maps.model.LatLng

/**
 * Actualiza `currentRoutePolyline` con la ruta regenerada y vuelve a
 * poner `stopAddressEdited` en false.
 */
internal class StopAddressPolylineTransform(private val polyline: List<LatLng>) : (MapState) -> MapState {
    /**
     * The polyline and the reset flag go in one copy, so no state shows the new route still marked
     * as edited.
     */
    override fun invoke(it: MapState) = it.copy(currentRoutePolyline = polyline, stopAddressEdited = false)
}
