/*
 * Returns a copy of the map state carrying the heading given at construction.
 */
package com.elbelia.app.ui.viewmodels

private class OnLocationResultHeadingReducer(private val heading: Float) : (MapState) -> MapState {
    override fun invoke(it: MapState) = it.copy(heading = heading)
}
