/*
 * Looks up a stored route by its server id on the IO dispatcher and returns whatever
 * getRouteByServerId gives.
 */
package com.elbelia.app.ui.viewmodels

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun RealMapViewModel.findExistingServerRoute(serverRouteId: String) = withContext(Dispatchers.IO) {
    val existing = databaseManager.getRouteByServerId(serverRouteId)
    return@withContext existing
}
