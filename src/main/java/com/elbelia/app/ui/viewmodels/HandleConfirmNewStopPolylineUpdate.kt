/*
 * Puts the given polyline into a copy of the map state and sets showGpsToDestLine to false.
 */
package com.elbelia.app.ui.viewmodels

private class HandleConfirmNewStopPolylineUpdate(
    private val polyline: List<com.google.android.gms.maps.model.LatLng>
) : Function1<MapState, MapState> {
    override fun invoke(s: MapState) = s.copy(gpsToDestLinePolyline = polyline, showGpsToDestLine = false)
}
