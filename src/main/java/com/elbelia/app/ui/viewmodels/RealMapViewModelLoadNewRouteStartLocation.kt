package com.elbelia.app.ui.viewmodels

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun RealMapViewModel.loadNewRouteStartLocation() = withContext(Dispatchers.IO) {
    // Same read as loadExistingRouteStartLocation, also confined to Dispatchers.IO.
    return@withContext databaseManager.loadStartLocation()
}
