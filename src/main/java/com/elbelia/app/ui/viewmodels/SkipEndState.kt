package com.elbelia.app.ui.viewmodels

/** Rota terminou ao pular. */
internal val skipEndState: StateAction = {
    it.copy(selectedStop = null, isRouteFinished = true, navigationActive = false)
}
