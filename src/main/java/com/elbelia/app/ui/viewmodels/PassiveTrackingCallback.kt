/*
 * Tracks position outside navigation and adds up the day's distance from moves of 30 m or more.
 * Each counted move switches the request to 1 s high-accuracy fixes (turbo) and pushes a 5 s
 * deadline forward. The first fix that arrives after the deadline switches back to 6 s balanced
 * fixes. Every fix also publishes location and speed, and retries loading the saved destination
 * while the address is empty. The first fix starts region detection. Once an address and stops
 * exist, a one-time line from the GPS position to the destination is drawn on the IO dispatcher.
 */
package com.elbelia.app.ui.viewmodels

import android.annotation.SuppressLint
import android.location.Location
import android.os.Looper
import androidx.lifecycle.viewModelScope
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.Priority
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PassiveTrackingCallback(
    private val model: RealMapViewModel,
    private val fusedClient: FusedLocationProviderClient? = null
) : LocationCallback() {
    /**
     * Reference point for counted distance. It is set by the first fix and afterwards moves only
     * on moves of 30 m or more.
     */
    private var lastPos: LatLng? = null
    private var turboMode = false
    /**
     * Wall-clock deadline in milliseconds. Each counted move sets it 5 s ahead.
     */
    private var turboUntil = 0L

    /**
     * Re-registers this callback with 1 s high-accuracy fixes. Without a client (as used by
     * startPassiveTracking, which switches the modes itself) this does nothing.
     */
    @SuppressLint("MissingPermission")
    private fun applyTurbo() {
        val fusedClient = fusedClient ?: return
        try { fusedClient.removeLocationUpdates(this) } catch (_: Exception) {}
        val turboRequest = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 1000L)
            .setMinUpdateIntervalMillis(500L).build()
        fusedClient.requestLocationUpdates(turboRequest, this, Looper.getMainLooper())
        println("🚀 Turbo ON — satélite 1s")
    }

    /** Re-registers this callback with 6 s balanced-power fixes; without a client it does nothing. */
    @SuppressLint("MissingPermission")
    private fun applySleep() {
        val fusedClient = fusedClient ?: return
        try { fusedClient.removeLocationUpdates(this) } catch (_: Exception) {}
        val sleepRequest = LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY, 6000L)
            .setMinUpdateIntervalMillis(5000L).build()
        fusedClient.requestLocationUpdates(sleepRequest, this, Looper.getMainLooper())
        println("🐢 Sleep — econômico 6s")
    }

    override fun onLocationResult(result: LocationResult) {
        val loc = result.lastLocation ?: return
        val pos = LatLng(loc.latitude, loc.longitude)
        // The first fix gives 0 m, so nothing is counted for it.
        val dist = lastPos?.let {
            val r = FloatArray(1)
            Location.distanceBetween(it.latitude, it.longitude, pos.latitude, pos.longitude, r)
            r[0]
        } ?: 0f

        // For a 45 m move, lastPos moves and 45 m is added to both the database and the state
        // total. Smaller moves are measured from the same lastPos, so steady 10 m drifts add up
        // until one crosses 30 m.
        if (dist >= 30f) {
            lastPos = pos
            // Re-registers only on the switch. While turbo is already on, only the deadline is
            // extended.
            if (!turboMode) {
                turboMode = true
                applyTurbo()
            }
            turboUntil = System.currentTimeMillis() + 5000L
            model.viewModelScope.launch {
                model.databaseManager.addDailyMeters(dist)
                model.update { copy(totalDailyMeters = totalDailyMeters + dist) }
            }
        }

        // Runs after any extension above, so a counted move in this same fix keeps turbo. With no
        // fixes arriving, the mode never changes.
        if (turboMode && System.currentTimeMillis() > turboUntil) {
            turboMode = false
            applySleep()
        }

        // Only the very first fix reaches this branch.
        if (lastPos == null) {
            lastPos = pos
            // Region for annotations and pin corrections (stored once detected).
            model.viewModelScope.launch { model.annotationManager.getOrDetectRegion(pos.latitude, pos.longitude) }
        }
        model._userLocation.value = pos

        // Retried on every fix until an address is loaded.
        if (model._state.value.savedDestAddress.isEmpty()) {
            model.viewModelScope.launch { model.loadSavedDestination() }
        }

        model.update { copy(currentSpeedKmh = loc.speed * 3.6f) }

        // The line is drawn only once an address and stops exist. The flag is set before drawing
        // starts, so fixes arriving meanwhile start no second drawing.
        if (!model._state.value.autoLineDrawn &&
            model._state.value.savedDestAddress.isNotEmpty() &&
            model._state.value.displayedStops.isNotEmpty()) {
            println("📍 GPS: $pos | destino: ${model._state.value.savedDestAddress} | drawn: ${model._state.value.autoLineDrawn} | stops: ${model._state.value.displayedStops.size}")
            model._state.update { it.copy(autoLineDrawn = true) }
            model.viewModelScope.launch(Dispatchers.IO) {
                model.drawGpsToDestLine()
            }
        }
    }
}
