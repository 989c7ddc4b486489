/*
 * Drives turn-by-turn navigation around one NavigationState flow that the UI observes, with routes
 * from RouteManager and spoken prompts from TextToSpeech. startNavigation loads a route and sets
 * isNavigating. Each later location fix goes to onLocationUpdate, which refreshes heading, next
 * instruction and off-route status, and calls recalculate when the user strays more than 50 m. A
 * collector started in init watches the state and speaks whenever the instruction icon changes,
 * unless muted. stopNavigation resets everything except the mute setting.
 */
package com.elbelia.app.ui.viewmodels

import android.app.Application
import android.location.Location
import android.speech.tts.TextToSpeech
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.model.LatLng
import com.elbelia.app.ui.components.formatNavDistance
import com.elbelia.app.utils.RouteManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.util.Locale

class NavigationViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Every change replaces the whole value through copy, so each field update is a separate
     * emission the announcer can see.
     */
    private val _state = MutableStateFlow(NavigationState())
    val state: StateFlow<NavigationState> = _state.asStateFlow()
    /**
     * Mirrors state.isMuted for observers. Only toggleMute writes it, and stopNavigation keeps the
     * state's flag, so the two stay equal.
     */
    private val _isMuted = MutableStateFlow(false)
    val isMuted: StateFlow<Boolean> = _isMuted.asStateFlow()

    var tts: TextToSpeech? = null
    private var lastSpokenInstruction = ""

    init {
        tts = TextToSpeech(application) { status ->
            if (status == TextToSpeech.SUCCESS) {
                // The language is set only when the engine reports SUCCESS at startup.
                tts?.setLanguage(Locale("pt", "BR"))
            }
        }

        viewModelScope.launch {
            var lastIcon = NavIcon.STRAIGHT
            var lastAnnounceTime = 0L
            // StateFlow conflates, so states emitted while this block suspends in delay are
            // skipped and only the latest is seen next.
            state.collect { s ->
                if (!s.isNavigating) return@collect
                val instr = s.nextInstruction
                val shouldAnnounce =
                    instr.icon == NavIcon.TURN_RIGHT || instr.icon == NavIcon.TURN_LEFT
                // A STRAIGHT within 5 s of the last turn prompt is dropped without updating
                // lastIcon. A STRAIGHT arriving again after the 5 s is still new and gets spoken.
                if (instr.icon == NavIcon.STRAIGHT && System.currentTimeMillis() - lastAnnounceTime < 5000) return@collect
                // Only a change of icon is announced, so a turn's shrinking distance is not
                // repeated.
                if (instr.icon == lastIcon) return@collect
                lastIcon = instr.icon
                // Only turn prompts restart the 5 s window. STRAIGHT and ARRIVE leave it alone.
                if (shouldAnnounce) lastAnnounceTime = System.currentTimeMillis()
                val text = when (instr.icon) {
                    NavIcon.STRAIGHT -> {
                        // The straight prompt waits 3 s. Mute is checked after the wait, against
                        // the live state.
                        delay(3000)
                        "Siga em frente"
                    }

                    NavIcon.TURN_RIGHT -> "Vire à direita em ${formatNavDistance(s.distanceToTurnM)}"
                    NavIcon.TURN_LEFT -> "Vire à esquerda em ${formatNavDistance(s.distanceToTurnM)}"
                    NavIcon.ARRIVE -> "Você chegou ao destino"
                }
                if (!_state.value.isMuted) {
                    // QUEUE_FLUSH discards any speech still queued, so the newest prompt plays at
                    // once.
                    tts?.speak(
                        text,
                        TextToSpeech.QUEUE_FLUSH,
                        null,
                        null
                    )
                }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        tts?.stop()
        // stop halts current speech and shutdown releases the engine. The engine is not used after
        // this.
        tts?.shutdown()
    }

    fun onLocationUpdate(userLoc: LatLng, destLat: Double, destLng: Double) {
        val polyline = _state.value.userRoutePolyline
        // Fixes are ignored until startNavigation has stored a route.
        if (polyline.isEmpty()) return

        // Bearing em tempo real até o destino
        val bearing = calculateBearing(userLoc, LatLng(destLat, destLng))
        _state.value = _state.value.copy(lastKnownHeading = bearing)

        // Atualiza instrução com base na posição no polyiline
        updateInstruction(userLoc, polyline)

        // Detecção de desvio
        if (_state.value.routeRecalculating) return
        val off = checkIfOffRoute(userLoc, polyline)
        // Only the switch from on-route to off-route triggers a recalculation.
        if (off && !_state.value.isOffRoute) {
            _state.value = _state.value.copy(isOffRoute = true)
            recalculate(userLoc, LatLng(destLat, destLng))
        } else if (!off && _state.value.isOffRoute) {
            _state.value = _state.value.copy(isOffRoute = false)
        }
    }

    fun recalculate(userLoc: LatLng, dest: LatLng) {
        viewModelScope.launch {
            _state.value = _state.value.copy(routeRecalculating = true)
            // If the fetch returns null, the old polyline stays and isOffRoute stays true. No new
            // recalculation starts until a fix comes back within 50 m.
            delay(1000)
            RouteManager.getRouteWithDistance(userLoc, dest)?.let { (poly, dist) ->
                _state.value = _state.value.copy(
                    userRoutePolyline = poly,
                    navigationRouteTotalM = dist.toFloat(),
                    isOffRoute = false
                )
            }
            // Cleared whether or not a route came back.
            _state.value = _state.value.copy(routeRecalculating = false)
        }
    }

    fun startNavigation(userLoc: LatLng, destLat: Double, destLng: Double) {
        viewModelScope.launch {
            val result = RouteManager.getRouteWithDistance(
                userLoc,
                LatLng(destLat, destLng)
            )
            // On failure nothing changes and isNavigating stays false.
            if (result != null) {
                _state.value = _state.value.copy(
                    userRoutePolyline = result.first,
                    navigationRouteTotalM = result.second.toFloat(),
                    isOffRoute = false,
                    isNavigating = true
                )
                updateInstruction(userLoc, result.first)
            }
        }
    }

    fun stopNavigation() {
        val muted = _state.value.isMuted
        _state.value = NavigationState()
        // The reset clears the route and isNavigating. The collector then ignores states, and
        // onLocationUpdate returns early.
        _state.value = _state.value.copy(isMuted = muted)
    }

    fun toggleMute() {
        val isMuted = _state.value.isMuted
        _state.value = _state.value.copy(isMuted = !isMuted)
        _isMuted.value = !isMuted
        // Here isMuted is the old value, so speech is stopped only when muting.
        if (!isMuted) {
            tts?.stop()
        }
    }


    // ── helpers ──────────────────────────────────────────────────────────────────

    /** Updates the next instruction from the user's position on the route. */
    private fun updateInstruction(userLoc: LatLng, polyline: List<LatLng>) {
        // A turn needs at least one segment.
        if (polyline.size < 2) return

        var minDist = Float.MAX_VALUE
        var closestIdx = 0

        // Nearest vertex only. minDist is the distance from the user to that vertex.
        polyline.forEachIndexed { i, pt ->
            val d = FloatArray(1)
            Location.distanceBetween(userLoc.latitude, userLoc.longitude, pt.latitude, pt.longitude, d)
            if (d[0] < minDist) { minDist = d[0]; closestIdx = i }
        }

        // ── Find next turn ────────────────────────────────────────────────────────
        var turnIdx = closestIdx
        var distAlongRoute = 0f
        // Walks forward until at least 80 m is covered. For example, segments of 50 m and 40 m
        // stop at closestIdx+2 with distAlongRoute 90.
        while (turnIdx < polyline.size - 1 && distAlongRoute < 80f) {
            val d = FloatArray(1)
            Location.distanceBetween(
                polyline[turnIdx].latitude,     polyline[turnIdx].longitude,
                polyline[turnIdx + 1].latitude, polyline[turnIdx + 1].longitude, d
            )
            distAlongRoute += d[0]
            turnIdx++
        }

        // Bearing of the segment leaving the nearest vertex, or 0 at the final vertex.
        val currentBearing = if (closestIdx < polyline.size - 1)
            calculateBearing(polyline[closestIdx], polyline[closestIdx + 1]) else 0f
        // When the walk reached the end, the current bearing is reused, so delta is 0 and the
        // result is STRAIGHT.
        val afterTurnBearing = if (turnIdx < polyline.size - 1)
            calculateBearing(polyline[turnIdx], polyline[turnIdx + 1]) else currentBearing

        // Wraps the change into [-180, 180). For example, 350° to 10° gives (10-350+540)%360-180 =
        // 20, which is under 25, so STRAIGHT.
        val delta = ((afterTurnBearing - currentBearing + 540f) % 360f) - 180f

        // Remaining distance: to the nearest vertex, then along the route to its end.
        var remainingM = minDist
        for (i in closestIdx until polyline.size - 1) {
            val d = FloatArray(1)
            Location.distanceBetween(
                polyline[i].latitude,     polyline[i].longitude,
                polyline[i + 1].latitude, polyline[i + 1].longitude, d
            )
            // navigationRouteTotalM is then overwritten with this remaining length.
            remainingM += d[0]
        }

        // Arrival wins over any turn. A change within ±25° counts as straight.
        val currentInstruction = when {
            remainingM < ARRIVAL_RADIUS_M -> NavInstruction(NavIcon.ARRIVE, "você chegou ao destino", "")
            delta > 25f  -> NavInstruction(NavIcon.TURN_RIGHT, "vire à direita em", "")
            delta < -25f -> NavInstruction(NavIcon.TURN_LEFT,  "vire à esquerda em",   "")
            else         -> NavInstruction(NavIcon.STRAIGHT,  "siga em frente",       "")
        }

        _state.value = _state.value.copy(
            nextInstruction = currentInstruction,
            navigationRouteTotalM = remainingM,
            distanceToTurnM = distAlongRoute,
        )
    }

    private fun calculateBearing(from: LatLng, to: LatLng): Float {
        val r = FloatArray(2)
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, r)
        // With a results array of length 2, distanceBetween puts the initial bearing in degrees at
        // index 1. Wraparound is handled by the delta formula.
        return r[1]
    }

    private companion object {
        // Within this distance of the route's end the destination counts as reached.
        const val ARRIVAL_RADIUS_M = 30f
    }

    private fun checkIfOffRoute(userLoc: LatLng, route: List<LatLng>): Boolean {
        // With fewer than two points, the user is never treated as off route.
        if (route.size < 2) return false
        // Projects the user onto every segment and keeps the smallest geodesic distance.
        val minDist = route.zipWithNext { a, b -> nearestPointOnSegment(userLoc, a, b) }.minOf { pt ->
            val d = FloatArray(1)
            Location.distanceBetween(userLoc.latitude, userLoc.longitude, pt.latitude, pt.longitude, d)
            d[0]
        }
        // Distance is to the nearest point of the route's segments, not only to its vertices.
        return minDist > 50f
    }

}

/** The point of segment a-b nearest to p (flat projection, longitude scaled by cos(latitude)). */
internal fun nearestPointOnSegment(p: LatLng, a: LatLng, b: LatLng): LatLng {
    // Scales longitude degrees to match latitude degrees near p, so the flat projection is roughly
    // metric-proportional.
    val k = Math.cos(Math.toRadians(p.latitude))
    val dx = (b.longitude - a.longitude) * k
    val dy = b.latitude - a.latitude
    val len2 = dx * dx + dy * dy
    // A zero-length segment has no direction, so its start point is returned.
    if (len2 == 0.0) return a
    // The projection parameter is clamped so the point stays on the segment. A p beyond b gives t
    // = 1, which returns b.
    val t = (((p.longitude - a.longitude) * k * dx + (p.latitude - a.latitude) * dy) / len2).coerceIn(0.0, 1.0)
    // Interpolates in unscaled coordinates, since t is a fraction of the segment.
    return LatLng(a.latitude + t * (b.latitude - a.latitude), a.longitude + t * (b.longitude - a.longitude))
}
