/*
 * Returns a copy of the map state with showGpsToDestLine turned on.
 */
package com.elbelia.app.ui.viewmodels

private object DrawGpsToDestLineUpdate : Function1<MapState, MapState> {
    override fun invoke(s: MapState) = s.copy(showGpsToDestLine = true)
}
