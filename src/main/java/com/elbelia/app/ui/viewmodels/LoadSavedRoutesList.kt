package com.elbelia.app.ui.viewmodels

/**
 * Corpo suspenso de [RealMapViewModel.loadSavedRoutesList] (ext. sobre a VM).
 */
internal suspend fun RealMapViewModel.loadSavedRoutesList() {
    val routes = databaseManager.listSavedRoutes()
    // This sets settingsLoaded back to true after a route load cleared it.
    update(savedRoutesState(routes))
}
