package com.elbelia.app.ui.viewmodels

/** Nenhuma rota encontrada — encerra o loading. */
internal val noRouteState: StateAction = {
    it.copy(isRouteLoading = false)
}
