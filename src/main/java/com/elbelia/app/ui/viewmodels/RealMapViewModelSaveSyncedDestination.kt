package com.elbelia.app.ui.viewmodels

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun RealMapViewModel.saveSyncedDestination(
    lat: Double,
    lng: Double,
    address: String
): Boolean = withContext(Dispatchers.IO) {
    // Runs on the IO dispatcher and returns saveDestination's result, using the fixed name
    // "Destino".
    databaseManager.saveDestination("Destino", address, lat, lng)
}
