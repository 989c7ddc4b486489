/*
 * Keeps passive tracking alive for as long as the calling coroutine runs. It suspends
 * indefinitely, and on cancellation removes the callback's updates, ignoring any error from the
 * removal.
 */
package com.elbelia.app.ui.viewmodels

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import kotlinx.coroutines.delay

suspend fun waitForPassiveStop(
    fusedClient: FusedLocationProviderClient,
    callback: LocationCallback
) {
    try {
        delay(Long.MAX_VALUE)
    } finally {
        try { fusedClient.removeLocationUpdates(callback) } catch (_: Exception) {}
        println("🛑 Passive tracking parado")
    }
}
