package com.elbelia.app.ui.viewmodels

import android.location.Location
import androidx.lifecycle.viewModelScope
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.maps.model.LatLng
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PassiveTrackingCallback(
    private val lastPos: Ref.ObjectRef<LatLng?>,
    private val turboMode: Ref.BooleanRef,
    private val turboUntil: Ref.LongRef,
    private val model: RealMapViewModel,
    private val passiveCallback: Ref.ObjectRef<LocationCallback>,
    private val fusedClient: FusedLocationProviderClient
) : LocationCallback() {
    override fun onLocationResult(result: LocationResult) {
        val loc = result.lastLocation ?: return
        val pos = LatLng(loc.latitude, loc.longitude)
        // The first fix yields 0 m, so it adds nothing to the daily total.
        val dist = lastPos.element?.let {
            val r = FloatArray(1)
            Location.distanceBetween(it.latitude, it.longitude, pos.latitude, pos.longitude, r)
            r[0]
        } ?: 0f

        // Only jumps of 30 m or more count. lastPos resets only here, so shorter moves add up
        // against the older point.
        if (dist >= 30f) {
            lastPos.element = pos
            // Turbo is applied once; further moves only push its end time forward.
            if (!turboMode.element) {
                turboMode.element = true
                applyTurbo(passiveCallback, fusedClient)
            }
            // Each counted move keeps turbo on until 5 s from now.
            turboUntil.element = System.currentTimeMillis() + 5000L
            model.viewModelScope.launch {
                model.databaseManager.addDailyMeters(dist)
                model.update { it.copy(totalDailyMeters = it.totalDailyMeters + dist) }
            }
        }

        // Expiry is checked only when a fix arrives, so sleep starts with the first fix after the
        // window.
        if (turboMode.element && System.currentTimeMillis() > turboUntil.element) {
            turboMode.element = false
            applySleep(passiveCallback, fusedClient)
        }

        // Seeds the reference point from the very first fix.
        if (lastPos.element == null) lastPos.element = pos
        model._userLocation.value = pos

        if (model._state.value.savedDestAddress.isEmpty()) {
            model.viewModelScope.launch { model.loadSavedDestination() }
        }

        model.update { it.copy(currentSpeedKmh = loc.speed * 3.6f) }

        // The line is drawn only once an address and stops exist. The flag is set after drawing
        // completes.
        if (!model._state.value.autoLineDrawn &&
            model._state.value.savedDestAddress.isNotEmpty() &&
            model._state.value.displayedStops.isNotEmpty()) {
            println("📍 GPS: $pos | destino: ${model._state.value.savedDestAddress} | drawn: ${model._state.value.autoLineDrawn} | stops: ${model._state.value.displayedStops.size}")
            model.viewModelScope.launch(Dispatchers.IO) {
                model.drawGpsToDestLine()
                model._state.update { it.copy(autoLineDrawn = true) }
            }
        }
    }
}
