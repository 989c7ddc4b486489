/*
 * Empties the route points, copying every other state field unchanged.
 */
package com.elbelia.app.ui.viewmodels

internal object OrganizeNewRouteClearUpdate : (MapState) -> MapState {
    override fun invoke(it: MapState): MapState = it.copy(routePoints = emptyList())
}
