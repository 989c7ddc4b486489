/*
 * Puts one ordered stop list into both stops and organizedRoute and ends loading, so the two lists
 * match afterwards.
 */
package com.elbelia.app.ui.viewmodels

import com.elbelia.app.ui.components.Stop

internal class OrganizeNewRouteStopsUpdate(private val finalRoute: List<Stop>) : (MapState) -> MapState {
    override fun invoke(it: MapState): MapState  {
        return it.copy(
            stops = finalRoute,
            organizedRoute = finalRoute,
            loading = false
        )
    }
}
