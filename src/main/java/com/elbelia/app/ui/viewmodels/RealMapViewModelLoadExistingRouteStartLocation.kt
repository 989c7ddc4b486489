/*
 * Reads the saved start location from the database on the IO dispatcher.
 */
package com.elbelia.app.ui.viewmodels

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun RealMapViewModel.loadExistingRouteStartLocation() = withContext(Dispatchers.IO) {
    return@withContext databaseManager.loadStartLocation()
}
