/*
 * Copies the map state with the given polyline stored and showGpsToDestLine set back to false.
 */
package com.elbelia.app.ui.viewmodels

private class DrawGpsToDestLinePolylineUpdate(
    private val polyline: List<com.google.android.gms.maps.model.LatLng>
) : Function1<MapState, MapState> {
    override fun invoke(s: MapState) = s.copy(gpsToDestLinePolyline = polyline, showGpsToDestLine = false)
}
