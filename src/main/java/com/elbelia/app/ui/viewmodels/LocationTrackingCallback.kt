/*
 * Handles location fixes during active navigation. Position and speed are published on every fix,
 * but the rest runs only when the device has moved past a threshold since the last processed fix:
 * 5 m above 7 km/h, 25 m otherwise. For those fixes it picks a heading, launches the navigation
 * step, and compares the position with the route polyline. On leaving the route it fetches a new
 * driving route once, guarded by the routeRecalculating flag in the shared state.
 */
package com.elbelia.app.ui.viewmodels

import android.location.Location
import androidx.lifecycle.viewModelScope
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.launch

class LocationTrackingCallback(
    private val model: RealMapViewModel
) : LocationCallback() {
    /**
     * Position of the last fix that passed the distance threshold. It stays null until then, so
     * the first fix is always processed.
     */
    private var lastProcessedLocation: LatLng? = null

    override fun onLocationResult(result: LocationResult) {
        if (!model._state.value.navigationActive) return
        val loc = result.lastLocation ?: return

        val pos = LatLng(loc.latitude, loc.longitude)
        // Converts m/s to km/h. For example, 2 m/s becomes 7.2 km/h, which counts as high speed.
        val speedKmh = loc.speed * 3.6f

        val isHighSpeed = speedKmh > 7f
        val highSpeedMinDistM = 5f

        // With no processed fix yet the distance is 999 m, which is above both thresholds.
        val dist = lastProcessedLocation?.let {
            val r = FloatArray(1)
            Location.distanceBetween(it.latitude, it.longitude, pos.latitude, pos.longitude, r)
            r[0]
        } ?: 999f

        val threshold = if (isHighSpeed) highSpeedMinDistM else 25f

        println("📍 Speed: ${String.format("%.1f", speedKmh)} km/h | Dist: ${String.format("%.0f", dist)}m | ${if(isHighSpeed) "RÁPIDO" else "STANDBY"}")

        // Location and speed are published before the threshold check, so observers see every fix
        // even when the navigation logic skips it.
        model._userLocation.value = pos

        model.update { copy(currentSpeedKmh = speedKmh) }

        // At 4 km/h a 20 m move returns here under the 25 m threshold. lastProcessedLocation is
        // not moved, so distance keeps being measured from the last processed point.
        if (dist < threshold) return

        lastProcessedLocation = pos

        val current = model._state.value
        val stop = current.selectedStop ?: return

        val dest = LatLng(stop.latitude, stop.longitude)
        // The GPS bearing is used only when present and above 5 km/h. Otherwise the heading points
        // from the position to the selected stop.
        val bearing = if (loc.hasBearing() && speedKmh > 5f) {
            loc.bearing
        } else {
            model.calculateBearing(pos, dest)
        }
        model.update { copy(lastKnownHeading = bearing) }

        // Launched without waiting, so the off-route check below still uses the state snapshot
        // taken before this step.
        model.viewModelScope.launch { model.advanceNavigation(pos, isHighSpeed, bearing) }

        if (current.userRoutePolyline.isNotEmpty()) {
            val offRoute = model.checkIfOffRoute(pos, current.userRoutePolyline)
            // Recalculation starts only on entering off-route with none in flight.
            // routeRecalculating is set before the launch so later fixes start no second fetch.
            if (offRoute && !current.isOffRoute && !current.routeRecalculating) {
                 println("⚠️ Fora da rota! Recalculando...")
                 model.update { copy(routeRecalculating = true) }

                 val driveKey = "YOUR_API_KEY"

                 model.viewModelScope.launch {
                     val newRoute = model.fetchDrivingRoute(pos, dest, driveKey)
                     if (newRoute != null) {
                         model.update {
                             copy(
                                 distanceKm = newRoute.distKm,
                                 durationMin = newRoute.durationMin,
                                 latestStepInstruction = newRoute.nextInstruction,
                                 latestStepDistance = newRoute.nextDistanceText,
                                 latestManeuver = newRoute.maneuver,
                                 userRoutePolyline = newRoute.polyline,
                                 routeRecalculating = false,
                                 isOffRoute = false
                             )
                         }
                         println("✅ Rota recalculada!")
                     } else {
                         // isOffRoute stays true until a fix is back on the route; the next
                         // off-route fix after that starts a new recalculation.
                         model.update { copy(isOffRoute = true, routeRecalculating = false) }
                     }
                 }
                 // Skips the back-on-route check for this fix.
                 return
            }

            if (!offRoute && current.isOffRoute) {
                model.update { copy(isOffRoute = false) }
                println("✅ De volta à rota!")
            }
        }
    }
}
