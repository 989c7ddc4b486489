/*
 * Keeps a coroutine suspended until it is cancelled, then unregisters the location callback so
 * updates stop.
 */
package com.elbelia.app.ui.viewmodels

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import kotlinx.coroutines.delay

private suspend fun keepLocationTrackingAlive(
    fusedClient: FusedLocationProviderClient,
    callback: LocationCallback
) {
    try {
        // Suspende até o cancelamento da coroutine
        while (true) {
            // The loop keeps it suspended even if the maximal delay ever elapses.
            delay(Long.MAX_VALUE)
        }
    } finally {
        // Errors are ignored so the stop message still prints.
        try { fusedClient.removeLocationUpdates(callback) } catch (e: Exception) {}
        println("🛑 Tracking navegação parado")
    }
}
