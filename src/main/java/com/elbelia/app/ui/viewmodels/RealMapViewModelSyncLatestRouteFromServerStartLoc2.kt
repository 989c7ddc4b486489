package com.elbelia.app.ui.viewmodels

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun RealMapViewModel.syncLatestRouteFromServerStartLoc2() = withContext(Dispatchers.IO) {
    // Same read as syncLatestRouteFromServerStartLoc1, also confined to Dispatchers.IO.
    return@withContext databaseManager.loadStartLocation()
}
