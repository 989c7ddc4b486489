/*
 * Sets the end point, keeps end selection active and hides the start/end dialog.
 */
package com.elbelia.app.ui.viewmodels

internal class EndStopSelectedUpdate(private val stopId: String) : (MapState) -> MapState {
    override fun invoke(it: MapState): MapState =
        it.copy(endPointId = stopId, isSelectingEndPoint = true, showStartEndDialog = false)
}
