/*
 * Returns a copy of the map state with showGpsToDestLine switched on.
 */
package com.elbelia.app.ui.viewmodels

private object HandleConfirmNewStopFlagUpdate : Function1<MapState, MapState> {
    override fun invoke(s: MapState) = s.copy(showGpsToDestLine = true)
}
