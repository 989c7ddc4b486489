package com.elbelia.app.ui.viewmodels

/** Rota terminou ao pular. */
internal val skipEndState: StateAction = {
    it.copy(nextDestination = null, isRouteFinished = true, isNavigating = false)
}
