/*
 * Sets the start point and clears the end-point selection flag, leaving dialog visibility
 * unchanged.
 */
package com.elbelia.app.ui.viewmodels

internal class StartStopSelectedUpdate(private val stopId: String) : (MapState) -> MapState {
    override fun invoke(it: MapState): MapState = it.copy(startPointId = stopId, isSelectingEndPoint = false)
}
