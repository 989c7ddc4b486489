package com.elbelia.app.ui.viewmodels


/** Setea el routeId actual del state. */
internal class RouteIdTransform(private val routeId: String) : (MapState) -> MapState {
    /**
     * Only routeId is replaced; every other state field is kept.
     */
    override fun invoke(it: MapState) = it.copy(routeId = routeId)
}
