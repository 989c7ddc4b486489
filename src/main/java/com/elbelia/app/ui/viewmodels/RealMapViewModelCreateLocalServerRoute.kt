package com.elbelia.app.ui.viewmodels

import com.elbelia.app.database.StopData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun RealMapViewModel.createLocalServerRoute(
    routeName: String,
    stopsData: List<StopData>,
    serverRouteId: String
): String = withContext(Dispatchers.IO) {
    // Every route created here gets the fixed colour "#007BFF"; returns createNewRoute's id.
    databaseManager.createNewRoute(routeName, stopsData, "#007BFF", serverRouteId)
}
