package com.elbelia.app.ui.viewmodels

/**
 * Bloco IO de [RealMapViewModel.loadSavedRoute] (ext. sobre a VM).
 */
internal suspend fun RealMapViewModel.loadServerRouteId(routeId: String): String? =
    databaseManager.getServerRouteId(routeId)
