/*
 * Reads the saved destinations on Dispatchers.IO and turns each one into a Stop carrying its
 * address and coordinates.
 */
package com.elbelia.app.ui.viewmodels

import com.elbelia.app.ui.components.Stop
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Every returned Stop gets the same id "saved_dest", and no saved destinations gives an empty
 * list.
 */
suspend fun RealMapViewModel.loadNewRouteDestStops(): List<Stop> = withContext(Dispatchers.IO) {
    // Same load as loadExistingRouteDestStops, also moved onto Dispatchers.IO.
    databaseManager.loadDestinations().map { Stop(id = "saved_dest", address = it.address, latitude = it.lat, longitude = it.lng) }
}
