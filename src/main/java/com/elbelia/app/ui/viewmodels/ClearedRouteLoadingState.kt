package com.elbelia.app.ui.viewmodels

/** Mostra o loading ao carregar nova rota (isRouteLoading=true). */
internal val clearedRouteLoadingState: StateAction = {
    it.copy(
        isRouteLoading = true,
        settingsLoaded = false
    )
}
