/*
 * Loads saved destinations on the IO dispatcher and turns each one into a Stop with its address
 * and coordinates.
 */
package com.elbelia.app.ui.viewmodels

import com.elbelia.app.ui.components.Stop
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun RealMapViewModel.loadExistingRouteDestStops(): List<Stop> = withContext(Dispatchers.IO) {
    // Every resulting stop shares the id "saved_dest", so ids cannot tell these stops apart.
    databaseManager.loadDestinations().map { Stop(id = "saved_dest", address = it.address, latitude = it.lat, longitude = it.lng) }
}
