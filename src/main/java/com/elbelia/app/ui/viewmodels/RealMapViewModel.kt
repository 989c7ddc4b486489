/*
 * Holds the map screen's state for a delivery route and the actions that change it: stops are
 * selected, marked, skipped, deleted, edited, added, reordered and optimized. Changes to stops are
 * written to the local database, mirrored into the MapState flow and, in most actions, pushed to
 * the server. Every state change in this class goes through update, which passes each new state
 * through withRouteLineJoined. Location comes from the fused location provider in three ways: a
 * one-off fix, navigation tracking that drives the camera, and passive tracking that switches
 * between a fast request and an economical one. Two loops pull server stops every 15 s and check
 * for a new active route every 90 s, while isSyncingToServer and syncMutex keep a pull from
 * overwriting a local change before that change has been pushed.
 */
package com.elbelia.app.ui.viewmodels

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.location.Geocoder
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.CancellationTokenSource
import com.elbelia.app.database.DatabaseManager
import com.elbelia.app.database.GetOrCreateRouteResult
import com.elbelia.app.database.Route
import com.elbelia.app.database.RouteWithStops
import com.elbelia.app.database.StopData
import com.elbelia.app.database.UserDestination
import com.elbelia.app.ui.components.Stop
import com.elbelia.app.utils.AddressAnnotation
import com.elbelia.app.utils.AnnotationManager
import com.elbelia.app.utils.RouteManager
import com.elbelia.app.utils.TokenManager
import com.elbelia.app.utils.calculateDistance
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
// The fuller extension versions share their names with members (a member always wins), so they
// are called through these aliases.
import com.elbelia.app.ui.viewmodels.exportToXlsx as exportRouteToXlsx
import com.elbelia.app.ui.viewmodels.loadInitialRoute as loadInitialRouteWork

class RealMapViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The application context is kept rather than an activity's, so the managers below and the
     * SharedPreferences reads do not hold a screen in memory.
     */
    private val context = application.applicationContext
    internal val databaseManager = DatabaseManager(context)
    internal val tokenManager = TokenManager(context)
    /**
     * AnnotationManager is given DatabaseManager's own database, so the corrections and notices it
     * stores are in the same database the stops come from.
     */
    internal val annotationManager = AnnotationManager(context, tokenManager, databaseManager.database)

    /**
     * The screen's single state. It is internal so that the package-level extension functions can
     * read and write it. Every write in this class goes through update.
     */
    internal val _state = MutableStateFlow(MapState())
    val state: StateFlow<MapState> = _state.asStateFlow()

    /**
     * Last known position from whichever location source reported last. It stays null until the
     * first fix, and handleStartNavigation, handleOptimizeWithStartEnd and drawGpsToDestLine each
     * take a different path when it is still null.
     */
    internal val _userLocation = MutableStateFlow<LatLng?>(null)
    val userLocation: StateFlow<LatLng?> = _userLocation.asStateFlow()

    /**
     * Cancelling this job removes the navigation callback, through the finally block in
     * startLocationTracking.
     */
    private var locationUpdateJob: Job? = null

    /**
     * One client serves the optimizer and all server pulls. A read timeout of 0 means no read
     * limit, so the long optimizer call is not cut short. Each pull sets its own 30 s call timeout
     * instead.
     */
    internal val optimizerClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(0, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * extraBufferCapacity 1 lets a single emit return without suspending when the collector is
     * busy. A second command emitted before the first is collected suspends until there is room.
     */
    internal val _cameraCommand = MutableSharedFlow<CameraCommand>(extraBufferCapacity = 1)
    val cameraCommand: SharedFlow<CameraCommand> = _cameraCommand.asSharedFlow()

    /**
     * pollingJob runs checkForNewRoute every 90 s, and sseJob pulls the stops every 15 s. Both are
     * started by startPolling.
     */
    private var pollingJob: Job? = null
    private var sseJob: Job? = null

    /**
     * True while a local change is being pushed, or while an optimization is preparing one.
     * syncWithServer returns early while it is set, so a pull cannot replace the local order or
     * statuses before the server has them. It is volatile because pushes and pulls run on IO
     * threads.
     */
    @Volatile internal var isSyncingToServer = false
    /**
     * Lets only one pull run at a time. A second caller sees the lock taken and returns instead of
     * waiting for it.
     */
    private val syncMutex = Mutex()
    private var passiveTrackingJob: Job? = null

    /**
     * Builds the new state with block and then passes it, together with the state before the
     * change, through withRouteLineJoined. _state.update retries the lambda if another thread
     * wrote in between, so the block may run more than once.
     */
    internal fun update(block: MapState.() -> MapState) {
        _state.update { currentState -> currentState.block().withRouteLineJoined(currentState) }
    }

    // ===== LOCALIZAÇÃO =====

    fun updateUserLocation(location: LatLng) {
        _userLocation.value = location
    }

    /**
     * One-off fix at balanced power. The result arrives later on the listener, so callers that
     * need it must poll _userLocation, as handleStartNavigation does. A null location leaves the
     * previous value in place. Permission is assumed here, and any exception thrown while making
     * the request is only logged.
     */
    @SuppressLint("MissingPermission")
    fun requestUserLocation() {
        try {
            // The CancellationTokenSource is never cancelled, so the request stays open until the
            // provider answers.
            val fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
            fusedLocationClient
                .getCurrentLocation(
                    com.google.android.gms.location.Priority.PRIORITY_BALANCED_POWER_ACCURACY,
                    CancellationTokenSource().token
                )
                .addOnSuccessListener { location ->
                    location?.let {
                        _userLocation.value = LatLng(it.latitude, it.longitude)
                        println("📍 Localização obtida: ${it.latitude}, ${it.longitude}")
                        // Region for annotations and pin corrections (stored once detected).
                        viewModelScope.launch { annotationManager.getOrDetectRegion(it.latitude, it.longitude) }
                    }
                }
        } catch (e: Exception) {
            println("⚠️ Erro ao buscar localização: ${e.message}")
        }
    }

    /**
     * Navigation tracking: high-accuracy fixes every 1 s (at most every 0.5 s), delivered on the
     * main looper. Each fix updates _userLocation. Unless manual navigation is on, each fix also
     * picks zoom and tilt from the speed, chooses a bearing, stores them in state and animates the
     * camera to the fix. A repeated call cancels the previous job first, and that job's finally
     * removes the old callback.
     */
    @SuppressLint("MissingPermission")
    fun startLocationTracking() {
        println("📍 INICIANDO TRACKING NAVEGAÇÃO (LocationCallback)")

        locationUpdateJob?.cancel()

        val fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
        // Holds the previous fix for the callback. It supplies a bearing only when there is no
        // usable GPS bearing and no destination.
        var lastLatLng: LatLng? = null

        val locationCallback = object : LocationCallback() {
            override fun onLocationResult(result: LocationResult) {
                val location = result.lastLocation ?: return
                // Location.speed is in m/s, and multiplying by 3.6 gives km/h. For example, 12.5
                // m/s becomes 45 km/h.
                val speedKmh = location.speed * 3.6f
                val current = LatLng(location.latitude, location.longitude)
                _userLocation.value = current

                val savedState = _state.value
                // In manual navigation only the position is updated. Zoom, tilt and the camera are
                // left to the user.
                if (savedState.isManualNavigation) return

                // A higher speed gives a wider, flatter view. At 45 km/h the zoom is 16.5 and the
                // tilt 35; at 5 km/h they are 18.5 and 55. The thresholds are strict, so exactly
                // 40 km/h falls in the 17.5/45 band.
                val targetZoom = when {
                    speedKmh > 80  -> 15.5f
                    speedKmh > 40  -> 16.5f
                    speedKmh > 10  -> 17.5f
                    else           -> 18.5f
                }
                val targetTilt = when {
                    speedKmh > 80  -> 20f
                    speedKmh > 40  -> 35f
                    speedKmh > 10  -> 45f
                    else           -> 55f
                }

                // The manual check above returns first, so fixes during manual navigation never
                // reach this.
                val previous = lastLatLng
                lastLatLng = current

                // Bearing order: the GPS bearing if the fix has one and speed is over 5 km/h;
                // otherwise the direction to the destination; otherwise the direction from the
                // previous fix; otherwise the fix's own bearing value, which Android reports as 0
                // when it has none.
                var targetBearing = location.bearing
                if (location.hasBearing() && speedKmh > 5) {
                    targetBearing = location.bearing
                } else if (savedState.destinationLatLng != null) {
                    val fresh = _userLocation.value
                    if (fresh != null) {
                        targetBearing = calculateBearing(fresh, savedState.destinationLatLng)
                    }
                } else if (previous != null) {
                    targetBearing = calculateBearing(previous, current)
                }

                // State is read again just before writing, so a manual-navigation flag set by
                // another thread since the first read still stops the camera move.
                val freshState = _state.value
                if (!freshState.isManualNavigation) {
                    // userLockedZoom is cleared, so the speed-based zoom replaces any zoom the
                    // user had fixed.
                    update {
                        copy(
                            navBearing = targetBearing,
                            lastKnownHeading = targetBearing,
                            navTilt = targetTilt,
                            navZoom = targetZoom,
                            userLockedZoom = null
                        )
                    }
                    // emit is a suspend call, so it needs a coroutine; the location callback
                    // itself cannot suspend.
                    viewModelScope.launch {
                        _cameraCommand.emit(
                            CameraCommand.AnimateTo(
                                target = LatLng(location.latitude, location.longitude),
                                zoom = targetZoom,
                                bearing = targetBearing,
                                tilt = targetTilt,
                                durationMs = 800
                            )
                        )
                    }
                }
            }
        }

        val navRequest = LocationRequest.Builder(
            com.google.android.gms.location.Priority.PRIORITY_HIGH_ACCURACY, 1000L
        ).setMinUpdateIntervalMillis(500L).build()

        // Registered on the main looper, so onLocationResult runs on the main thread, where the
        // state reads and the camera command are issued.
        fusedLocationClient.requestLocationUpdates(navRequest, locationCallback, Looper.getMainLooper())

        // Remove as atualizações quando o job é cancelado
        locationUpdateJob = viewModelScope.launch {
            try { awaitCancellation() } finally { fusedLocationClient.removeLocationUpdates(locationCallback) }
        }
    }

    /**
     * Cancelling the job runs its finally, which unregisters the callback. Nulling the field makes
     * a second call do nothing.
     */
    fun stopLocationTracking() {
        println("🛑 Parando tracking navegação")
        locationUpdateJob?.cancel()
        locationUpdateJob = null
    }

    /**
     * Background tracking outside navigation. It starts with a 6 s balanced request, and on each
     * fix it switches to a 1 s high-accuracy request when speed is above 1 km/h, or back to the 6
     * s request otherwise. Every fix is also handed to PassiveTrackingCallback. Any earlier
     * passive job is stopped first, so two passive callbacks are never registered together.
     */
    @SuppressLint("MissingPermission")
    fun startPassiveTracking() {
        stopPassiveTracking()

        val fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
        // Mode of the last fix. It starts as null, so the first fix always re-registers the
        // callback with the request for its mode.
        var currentMode: String? = null
        var isTurbo = false
        var lastSpeedKmh = 0f
        // This is assigned only after passiveCallback is built. applyTurbo and applySleep are
        // defined earlier but run later, so by then they re-register that same callback object.
        var locationCallback: LocationCallback? = null
        // Daily distance, speed, destination fallback and the GPS→destination line (the mode
        // switching stays here).
        val passiveExtras = PassiveTrackingCallback(this)

        // The callback is removed and then requested again with the new settings, which swaps the
        // request. A failure to remove is ignored.
        fun applyTurbo() {
            locationCallback?.let {
                try { fusedLocationClient.removeLocationUpdates(it) } catch (_: Exception) {}
            }
            val turboRequest = LocationRequest.Builder(
                com.google.android.gms.location.Priority.PRIORITY_HIGH_ACCURACY, 1000L
            ).setMinUpdateIntervalMillis(500L).build()
            locationCallback?.let {
                fusedLocationClient.requestLocationUpdates(turboRequest, it, Looper.getMainLooper())
            }
            println("🚀 Turbo ON — satélite 1s")
        }

        fun applySleep() {
            locationCallback?.let {
                try { fusedLocationClient.removeLocationUpdates(it) } catch (_: Exception) {}
            }
            val sleepRequest = LocationRequest.Builder(
                com.google.android.gms.location.Priority.PRIORITY_BALANCED_POWER_ACCURACY, 6000L
            ).setMinUpdateIntervalMillis(5000L).build()
            locationCallback?.let {
                fusedLocationClient.requestLocationUpdates(sleepRequest, it, Looper.getMainLooper())
            }
            println("🐢 Sleep — econômico 6s")
        }

        val passiveCallback = object : LocationCallback() {
            override fun onLocationResult(result: LocationResult) {
                val location = result.lastLocation ?: return
                _userLocation.value = LatLng(location.latitude, location.longitude)
                passiveExtras.onLocationResult(result)

                lastSpeedKmh = location.speed * 3.6f
                // The switch point is 1 km/h. For example, 0.5 m/s (1.8 km/h) switches to turbo,
                // while 0.2 m/s (0.72 km/h) stays in sleep.
                val shouldTurbo = lastSpeedKmh > 1f
                val newMode = if (shouldTurbo) "turbo" else "sleep"
                // Dispara na primeira leitura e em cada transição
                if (newMode != currentMode) {
                    currentMode = newMode
                    isTurbo = shouldTurbo
                    if (isTurbo) applyTurbo() else applySleep()
                    println("⚡ Mudou para ${newMode.uppercase()} — ${lastSpeedKmh.toInt()} km/h")
                }
            }
        }
        locationCallback = passiveCallback

        // The initial request matches sleep mode. The first fix still sets currentMode and calls
        // applySleep, which re-registers the callback with an identical request.
        val initialRequest = LocationRequest.Builder(
            com.google.android.gms.location.Priority.PRIORITY_BALANCED_POWER_ACCURACY, 6000L
        ).setMinUpdateIntervalMillis(5000L).build()

        fusedLocationClient.requestLocationUpdates(initialRequest, passiveCallback, Looper.getMainLooper())

        // The finally removes passiveCallback. Mode switches re-register that same object, so this
        // single removal also stops whichever request is current.
        passiveTrackingJob = viewModelScope.launch {
            try { awaitCancellation() } finally { fusedLocationClient.removeLocationUpdates(passiveCallback) }
        }

        println("🟢 Passive tracking iniciado (sleep mode)")
    }

    /**
     * Cancelling runs the finally inside startPassiveTracking, which unregisters the callback.
     */
    fun stopPassiveTracking() {
        passiveTrackingJob?.cancel()
        passiveTrackingJob = null
    }

    /**
     * One navigation step for LocationTrackingCallback: the heading is stored and the camera
     * follows the car (speed-based zoom and tilt, or the user's locked zoom).
     */
    internal suspend fun advanceNavigation(position: LatLng, isMovingFast: Boolean, bearing: Float) {
        // Only the heading is stored here. Unlike the navigation callback, it leaves navBearing,
        // navTilt, navZoom and userLockedZoom in state unchanged.
        update { copy(lastKnownHeading = bearing) }
        emitAnimateTo(this, position, isMovingFast, bearing)
    }

    /** A driving route from the router, with its first instruction. */
    internal data class DrivingRoute(
        val distKm: Double,
        val durationMin: Double,
        val nextInstruction: String,
        val nextDistanceText: String,
        val maneuver: String,
        val polyline: List<LatLng>
    )

    /**
     * Route from origin to destination through RouteManager (the app's router proxy, then OSRM).
     * The first turn is the first vertex where the heading changes by more than 25°. The key is
     * not needed by this router. Null when no route is found.
     */
    internal suspend fun fetchDrivingRoute(origin: LatLng, destination: LatLng, key: String): DrivingRoute? {
        /**
         * The router returns the points and the route length in metres. No route gives null.
         */
        val (points, meters) = RouteManager.getRouteWithDistance(origin, destination) ?: return null
        var turnAt = points.size - 1
        var maneuver = "straight"
        /**
         * Only interior vertices are checked. With fewer than three points the loop does not run,
         * so turnAt stays at the last index and the maneuver stays straight.
         */
        for (i in 1 until points.size - 1) {
            // delta is the heading change wrapped into the range −180 to 180, with positive
            // meaning clockwise. For example, going from 350° to 10° gives (10 − 350 + 540) % 360
            // − 180 = 20, a 20° right-hand change rather than −340.
            val delta = ((calculateBearing(points[i], points[i + 1]) - calculateBearing(points[i - 1], points[i]) + 540f) % 360f) - 180f
            if (delta > 25f || delta < -25f) { turnAt = i; maneuver = if (delta > 0) "turn-right" else "turn-left"; break }
        }
        var toTurnM = 0.0
        /**
         * Adds up the segment lengths up to the turn vertex, multiplying by 1000 to turn
         * calculateDistance's result into metres. coerceAtLeast(0) makes an empty point list give
         * the empty range 1..0.
         */
        for (i in 1..turnAt.coerceAtLeast(0)) {
            toTurnM += calculateDistance(points[i - 1].latitude, points[i - 1].longitude, points[i].latitude, points[i].longitude) * 1000
        }
        val instruction = when (maneuver) {
            "turn-right" -> "Vire à direita"
            "turn-left" -> "Vire à esquerda"
            else -> "Siga em frente"
        }
        /**
         * Below 1 km the text shows whole metres, truncated: 742.6 becomes "742 m". From 1 km it
         * shows one decimal with Locale.US, so the separator is a dot: 1234 becomes "1.2 km".
         */
        val distanceText = if (toTurnM >= 1000) String.format(Locale.US, "%.1f km", toTurnM / 1000) else "${toTurnM.toInt()} m"
        /**
         * The router gives metres, so 7500 becomes 7.5 km, and the duration below becomes 15
         * minutes.
         */
        val distKm = meters / 1000.0
        // About 30 km/h in town.
        return DrivingRoute(distKm, distKm * 2.0, instruction, distanceText, maneuver, points)
    }

    /**
     * Public wrapper over RouteManager.calculateBearing, used by the navigation callback,
     * fetchDrivingRoute and handleStartNavigation.
     */
    fun calculateBearing(start: LatLng, end: LatLng): Float {
        return RouteManager.calculateBearing(start, end)
    }

    // Distância mínima até a rota acima de 0.05 indica que o usuário saiu dela
    internal fun checkIfOffRoute(userLoc: LatLng, routeCoords: List<LatLng>): Boolean {
        // A route with fewer than two points never counts as off route. Distance is measured to
        // the nearest point of the segments between vertices.
        if (routeCoords.size < 2) return false
        // zipWithNext gives n − 1 segments for n points. For each segment, the distance is taken
        // to its nearest point, and the smallest of these counts. With the metre conversion used
        // in fetchDrivingRoute, the 0.05 threshold means more than 50 m away.
        val minDistance = routeCoords.zipWithNext { a, b -> nearestPointOnSegment(userLoc, a, b) }.minOf {
            calculateDistance(userLoc.latitude, userLoc.longitude, it.latitude, it.longitude)
        }
        return minDistance > 0.05
    }

    // ===== SELEÇÃO DE PARADAS =====

    fun selectStop(stop: Stop) {
        // The selection shows at once. The viewed mark is then written on IO and added to
        // viewedStopIds. With no route loaded, nothing is recorded.
        update { copy(selectedStop = stop) }

        // Marca como visualizada
        val routeId = _state.value.currentRouteId
        // The route id is read after the selection update. An empty id means no route is loaded.
        if (routeId.isNotEmpty()) {
            viewModelScope.launch {
                withContext(Dispatchers.IO) {
                    databaseManager.markStopAsViewed(routeId, stop.id)
                }
                update {
                    copy(viewedStopIds = viewedStopIds + stop.id)
                }
            }
        }
    }

    fun clearSelection() {
        update { copy(selectedStop = null) }
    }

    // ===== AÇÕES SOBRE PARADAS =====

    fun handleReverseRoute() {
        // Holds off server pulls until the reorder's push (syncStopsToServer clears the flag).
        isSyncingToServer = true
        // The snapshot is taken before the update, so showRouteLine and currentRouteId below refer
        // to the state at the time of the request. The line is cleared at once because it ran in
        // the old direction, and it is recomputed only if the line is shown.
        val currentState = _state.value
        val reversed = currentState.displayedStops.reversed()
        update { copy(displayedStops = reversed, routePolyline = emptyList()) }
        viewModelScope.launch {
            databaseManager.updateStopsOptimizedOrder(reversed)
            if (currentState.showRouteLine) {
                val polyline = RouteManager.calculateFullRoute(reversed)
                update { copy(routePolyline = polyline) }
                if (polyline.isNotEmpty()) databaseManager.saveRoutePolyline(currentState.currentRouteId, polyline)
            }
            syncStopsToServer()
        }
    }

    /**
     * The new status is written to both lists (MarkAsDeliveredUpdate), and the next pending stop
     * becomes the selection.
     */
    suspend fun handleMarkAsDelivered() {
        // With nothing selected this does nothing. The stop is captured here because the first
        // update clears the selection, and MarkAsDeliveredUpdate still needs that stop afterwards.
        val stop = _state.value.selectedStop ?: return
        databaseManager.markAsDelivered(stop.id)
        update {
            copy(
                allStops = allStops.map { s ->
                    if (s.id == stop.id) s.copy(status = "delivered") else s
                },
                selectedStop = null
            )
        }
        // update takes a MapState.() -> MapState, and MarkAsDeliveredUpdate is passed in as that
        // function.
        update(MarkAsDeliveredUpdate(stop))
        // Launches the push and returns; the push itself runs later on IO.
        syncStopsToServer()
    }

    fun handleUndoDelivery() {
        // Only opens the dialog. confirmUndoDelivery makes the change.
        update { copy(showUndoConfirmDialog = true) }
    }

    /**
     * Sets the selected stop back to pending, first in the database and then in allStops, then
     * closes the dialog and clears the selection. UndoDeliveryUpdate applies the rest of the
     * change using the captured stop, and a push follows.
     */
    suspend fun confirmUndoDelivery() {
        val stop = _state.value.selectedStop ?: return
        databaseManager.undoDelivery(stop.id)
        update {
            copy(
                allStops = allStops.map { s ->
                    if (s.id == stop.id) s.copy(status = "pending") else s
                },
                showUndoConfirmDialog = false,
                selectedStop = null
            )
        }
        update(UndoDeliveryUpdate(stop))
        syncStopsToServer()
    }

    fun handleUndoSkip() {
        update { copy(showUndoSkipDialog = true) }
    }

    suspend fun confirmUndoSkip() {
        // Same order of steps as confirmUndoDelivery, but for a skipped stop and with the skip
        // dialog.
        val stop = _state.value.selectedStop ?: return
        databaseManager.undoSkip(stop.id)
        update {
            copy(
                allStops = allStops.map { s ->
                    if (s.id == stop.id) s.copy(status = "pending") else s
                },
                showUndoSkipDialog = false,
                selectedStop = null
            )
        }
        update(UndoSkipUpdate(stop))
        syncStopsToServer()
    }

    /**
     * Unlike the delivered path, this method chooses the next stop itself. After the database
     * write, both lists mark the stop as skipped.
     */
    suspend fun handleSkipStop() {
        val currentState = _state.value
        val stop = currentState.selectedStop ?: return
        databaseManager.markAsSkipped(stop.id)

        val updatedDisplayed = currentState.displayedStops.map { s ->
            if (s.id == stop.id) s.copy(status = "skipped") else s
        }

        // The next selection is the first pending stop after the skipped one in display order. For
        // example, [A pending, B skipped now, C delivered, D pending] selects D. Stops before it
        // are not considered, and with none after it the selection becomes null. If the stop is
        // not displayed, the index is −1 and the search starts at the top.
        val currentIndex = updatedDisplayed.indexOfFirst { it.id == stop.id }
        val nextStop = updatedDisplayed
            .drop(currentIndex + 1)
            .firstOrNull { it.status == "pending" }

        update {
            copy(
                allStops = allStops.map { s ->
                    if (s.id == stop.id) s.copy(status = "skipped") else s
                },
                displayedStops = updatedDisplayed,
                selectedStop = nextStop
            )
        }

        println("⏭ Parada pulada: ${stop.address}")
        syncStopsToServer()
    }

    suspend fun confirmDeleteStop() {
        val stop = _state.value.selectedStop ?: return
        // The row is deleted before the state changes. If deleteStop throws, the stop stays on
        // screen and nothing is pushed.
        databaseManager.deleteStop(stop.id)
        update {
            copy(
                allStops = allStops.filter { it.id != stop.id },
                displayedStops = displayedStops.filter { it.id != stop.id },
                selectedStop = null,
                showDeleteConfirmDialog = false
            )
        }
        println("✅ Parada deletada!")
        // Deleting the stop being navigated to ends the navigation.
        if (_state.value.navigationActive && _state.value.navigatingToStopId == stop.id) handleStopNavigation()
        syncStopsToServer()
    }

    fun showDeleteConfirmation() {
        update { copy(showDeleteConfirmDialog = true) }
    }

    suspend fun handleToggleCommerceStatus(isCommerce: Boolean) {
        // Same pattern as the other stop actions: database, then allStops with the selection
        // cleared, then ToggleCommerceStatusTransform with the captured stop, then a push.
        val stop = _state.value.selectedStop ?: return
        databaseManager.updateStopCommerceStatus(stop.id, isCommerce)
        update {
            copy(
                allStops = allStops.map { s ->
                    if (s.id == stop.id) s.copy(is_commerce = isCommerce) else s
                },
                selectedStop = null
            )
        }
        update(ToggleCommerceStatusTransform(isCommerce, stop))
        syncStopsToServer()
    }

    suspend fun handleEditSequence(newSequence: String) {
        // The sequence is stored as given. It decides numbering in the reordering functions: "12A"
        // counts as numbered in handleOptimizeRoute and organizeNewRoute, while "ADD" counts in
        // neither.
        val stop = _state.value.selectedStop ?: return
        databaseManager.updateStopSequence(stop.id, newSequence)
        update {
            copy(
                allStops = allStops.map { s ->
                    if (s.id == stop.id) s.copy(sequence = newSequence) else s
                },
                selectedStop = null
            )
        }
        update(EditSequenceUpdate(newSequence, stop))
        syncStopsToServer()
    }

    /**
     * Starts navigation to the selected stop in this order: state flags, then a position (waiting
     * up to 15 × 200 ms = 3 s after a one-off request), then a road route for the line, then an
     * immediate camera move, and only then live tracking. Without a position it starts tracking
     * anyway and skips the route and the camera move. With nothing selected it returns at once.
     */
    @SuppressLint("MissingPermission")
    suspend fun handleStartNavigation() {
        val stop = _state.value.selectedStop ?: return
        println("🧭 Iniciando modo navegação")

        // The selection stays: the launchers read selectedStop after this returns to start the
        // turn-by-turn guidance. navigationActive is the flag the screens read.
        update { copy(isNavigationMode = true, navigationActive = true, navigatingToStopId = stop.id,
            destinationLatLng = LatLng(stop.latitude, stop.longitude)) }

        // GPS — espera até ter a localização antes de continuar
        if (_userLocation.value == null) {
            println("📍 userLocation null — buscando localização...")
            requestUserLocation()
            var attempts = 0
            // Polling is needed because requestUserLocation returns before its listener has
            // delivered a fix.
            while (_userLocation.value == null && attempts < 15) {
                delay(200L)
                attempts++
            }
        }

        val userLoc = _userLocation.value
        if (userLoc == null) {
            println("⚠️ Não foi possível obter localização — iniciando tracking sem câmera")
            startLocationTracking()
            return
        }

        // Traça a rota
        val route = RouteManager.getRouteWithDistance(
            userLoc, LatLng(stop.latitude, stop.longitude)
        )
        // With no route, navRouteCoords and userRoutePolyline keep their old values. Navigation
        // continues with the camera move and tracking. route.second is the length in metres.
        if (route != null) {
            update { copy(navRouteCoords = route.first) }
            update { copy(userRoutePolyline = route.first) }
            println("✅ Rota navegação: ${route.first.size} pontos, ${route.second.toInt()}m")
        }

        // Câmera inicial imediata
        val bearing = calculateBearing(userLoc, LatLng(stop.latitude, stop.longitude))
        update { copy(mapBearing = bearing, mapTilt = 45f) }
        update { copy(lastKnownHeading = bearing) }

        // With the command buffer of one, this returns at once unless a command is already waiting
        // to be collected.
        _cameraCommand.emit(CameraCommand.AnimateTo(
            target = userLoc,
            zoom = 18f,
            bearing = bearing,
            tilt = 45f,
            durationMs = 1500
        ))

        // SÓ AGORA começa o tracking em tempo real
        startLocationTracking()
    }

    suspend fun handleStopNavigation() {
        // Resets the fields that handleStartNavigation and the tracking callback set, including
        // manual navigation, and stops the navigation callback. Passive tracking and polling are
        // not touched.
        println("🛑 Parando modo navegação")
        update { copy(
            isNavigationMode = false,
            isManualNavigation = false,
            manualNavTitle = "",
            navigatingToStopId = "",
            navRouteCoords = emptyList(),
            mapBearing = 0f,
            mapTilt = 0f
        ) }
        update { copy(navigationActive = false, destinationLatLng = null, userRoutePolyline = emptyList(), lastKnownHeading = 0f) }
        stopLocationTracking()
    }

    suspend fun handleUpdateStopAddress(
        stopId: String, newLat: Double, newLng: Double, newAddress: String
    ) {
        // Moves a stop in this order. First the database. Next, a background pin correction from
        // the stop's old coordinates to the new ones. Then both lists get the new address and
        // position. When the line is shown, it is rebuilt from the saved start, the displayed
        // stops and the saved destination, and saved. A push follows in either case.
        println("✏️ Atualizando endereço: $stopId → $newAddress")

        databaseManager.updateStopLocation(stopId, newLat, newLng, newAddress)

        // This read happens before the state update below, so updatedStop still holds the old
        // position that the correction starts from. A new latitude or longitude of exactly 0.0
        // counts as no position, and then no correction is sent.
        val updatedStop = _state.value.allStops.firstOrNull { it.id == stopId }
        if (updatedStop != null && newLat != 0.0 && newLng != 0.0) {
            viewModelScope.launch {
                saveStopAddressCorrection(newLat, newLng, updatedStop)
            }
            println("📍 Pin correction enviada: (${updatedStop.latitude},${updatedStop.longitude}) → ($newLat,$newLng)")
        }

        update {
            copy(
                selectedStop = null,
                allStops = allStops.map { stop ->
                    if (stop.id == stopId) {
                        stop.copy(
                            address = newAddress,
                            latitude = newLat,
                            longitude = newLng
                        )
                    } else stop
                },
                displayedStops = displayedStops.map { stop ->
                    if (stop.id == stopId) {
                        stop.copy(
                            address = newAddress,
                            latitude = newLat,
                            longitude = newLng
                        )
                    } else stop
                }
            )
        }

        // afterState already contains the moved stop, so the rebuilt line passes through the new
        // position.
        val afterState = _state.value
        if (!afterState.showRouteLine) {
            println("✅ handleUpdateStopAddress concluído")
            syncStopsToServer()
            return
        }

        // Lê StartLoc do banco
        update { copy(routePolyline = emptyList()) }
        val startLoc = databaseManager.loadStartLocation()

        // Start, stops in display order, then destination. The placeholder ids gps_start and
        // saved_dest exist only in this list passed to calculateFullRoute.
        val allRouteStops = buildList {
            if (startLoc != null) add(
                Stop(
                    id = "gps_start", address = "Partida",
                    latitude = startLoc.first, longitude = startLoc.second
                )
            )
            addAll(afterState.displayedStops)
            if (afterState.savedDestAddress.isNotEmpty()) add(
                Stop(
                    id = "saved_dest", address = afterState.savedDestAddress,
                    latitude = afterState.savedDestLat, longitude = afterState.savedDestLng
                )
            )
        }

        val polyline = RouteManager.calculateFullRoute(allRouteStops)
        update { copy(routePolyline = polyline) }

        // An empty result, meaning no route was found, keeps the polyline already stored in the
        // database.
        if (polyline.isNotEmpty()) {
            databaseManager.saveRoutePolyline(afterState.currentRouteId, polyline)
        }

        println("✅ handleUpdateStopAddress concluído")
        syncStopsToServer()
    }

    // ===== REORDENAÇÃO =====

    suspend fun handleOptimizeRoute() {
        // Local optimization without start or end. Stops whose sequence starts with a digit keep
        // an order sorted by sequence, and the others are inserted one at a time at their cheapest
        // position among them. With no numbered stop, the whole list is ordered by nearest
        // neighbour from the first stop. With fewer than two stops, only the selection is cleared.
        val currentStops = _state.value.displayedStops
        update { copy(selectedStop = null) }

        if (currentStops.size < 2) return
        isSyncingToServer = true // no pull replaces the new order before its push

        println("🔄 OTIMIZANDO ${currentStops.size} paradas")

        // A stop counts as numbered when its sequence starts with a digit. Sorting uses the
        // sequence's digits (SequenceComparator), so "12A" sorts as 12. Example: "3","12A","1" → 1, 3, 12A.
        val numbered = currentStops
            .filter { it.sequence.matches(Regex("^\\d+.*")) }
            .sortedWith(SequenceComparator())
        // This is the same pattern negated, so each stop lands in exactly one of the two lists.
        val toOptimize = currentStops.filter { !it.sequence.matches(Regex("^\\d+.*")) }

        // Nearest neighbour keeps the first displayed stop in first place.
        if (numbered.isEmpty()) {
            val result = optimizeNearestNeighbor(currentStops)
            update { copy(displayedStops = result) }
            saveOptimizationToDatabase(result)
            return
        }

        // Unnumbered stops are inserted in their display order, so each insert also weighs the
        // stops placed before it.
        val result = numbered.toMutableList()
        toOptimize.forEach { stop ->
            val pos = findBestInsertPositionOptimized(stop, result)
            result.add(pos, stop)
        }

        update { copy(displayedStops = result) }
        saveOptimizationToDatabase(result)
        println("✅ Rota otimizada: ${result.size} paradas")
    }

    suspend fun handleOptimizeWithStartEnd(isReverse: Boolean = false) {
        // Holds off server pulls while the optimization runs. On success the push from
        // syncStopsToServer clears the flag; on any other exit the finally below does.
        isSyncingToServer = true
        var pushed = false
        // In reverse mode the line is hidden and cleared first. The snapshot below then has
        // showRouteLine false, so no new line is drawn.
        if (isReverse) update { copy(showRouteLine = false, routePolyline = emptyList()) }

        // Snapshot do GPS como ponto de partida
        val gpsSnapshot = _userLocation.value
        if (gpsSnapshot != null) {
            // The GPS position is saved as the start that line rebuilds elsewhere read through
            // loadStartLocation. It is saved even if the optimization later fails.
            databaseManager.saveStartLocation(gpsSnapshot.latitude, gpsSnapshot.longitude)
            println("📍 Partida atualizada pelo GPS: (${gpsSnapshot.latitude}, ${gpsSnapshot.longitude})")
        }

        update { copy(selectedStop = null, showStartEndSubmenu = false, showStartEndSelector = false) }

        try {
            val snapshot = _state.value
            val freshUserLoc = _userLocation.value

            // At least one anchor is needed: a chosen start or end stop, a GPS position to start
            // from, or a saved destination to end at. With none, the finally block still clears
            // the choices and re-enables pulls.
            if (snapshot.startPointId == null && snapshot.endPointId == null
                && freshUserLoc == null && snapshot.savedDestAddress.isEmpty()) {
                println("❌ Nenhum início/fim definido!")
                return
            }

            val originalStops = snapshot.displayedStops.toMutableList()
            var effectiveStartId = snapshot.startPointId
            var effectiveEndId   = snapshot.endPointId

            // With no chosen start but a known position, a gps_start placeholder goes first and
            // becomes the start. In the same way, a saved destination becomes the end when no end
            // was chosen. For example, with no choices, a fix and a saved destination, the
            // optimization runs from gps_start to saved_dest.
            if (effectiveStartId == null && freshUserLoc != null) {
                originalStops.add(0, Stop(
                    id = "gps_start", address = "Minha localização",
                    latitude = freshUserLoc.latitude, longitude = freshUserLoc.longitude
                ))
                effectiveStartId = "gps_start"
            }
            if (effectiveEndId == null && snapshot.savedDestAddress.isNotEmpty()) {
                originalStops.add(Stop(
                    id = "saved_dest", address = snapshot.savedDestAddress,
                    latitude = snapshot.savedDestLat, longitude = snapshot.savedDestLng
                ))
                effectiveEndId = "saved_dest"
            }

            println("🎯 OTIMIZANDO COM INÍCIO/FIM pelo servidor")
            // For gps_start and saved_dest, optimizeWithServer takes the coordinates from the
            // current position and from state, not from these placeholder stops.
            val optimizedStops = optimizeWithServer(originalStops, effectiveStartId, effectiveEndId)

            if (optimizedStops == null) { println("❌ Servidor de otimização indisponível"); return }

            // Placeholders are removed before the order is shown or saved, so only real stops are
            // stored.
            val clean = optimizedStops.filter { it.id != "gps_start" && it.id != "saved_dest" }
            update { copy(displayedStops = clean, isLoading = false) }
            // The route is flagged as optimized and the new order saved before the line and the
            // push.
            databaseManager.updateRouteOptimization(snapshot.currentRouteId, true, null)
            databaseManager.updateStopsOptimizedOrder(clean)

            if (snapshot.showRouteLine) {
                update { copy(routePolyline = emptyList()) }
                // This line starts from the current position rather than the saved start, and ends
                // at the saved destination after the stops in their optimized order.
                val allRouteStops = mutableListOf<Stop>()
                _userLocation.value?.let {
                    allRouteStops.add(Stop(
                        id = "gps_start", address = "Minha localização",
                        latitude = it.latitude, longitude = it.longitude
                    ))
                }
                allRouteStops.addAll(clean)   // Na ordem otimizada
                if (snapshot.savedDestAddress.isNotEmpty()) {
                    allRouteStops.add(Stop(
                        id = "saved_dest", address = snapshot.savedDestAddress,
                        latitude = snapshot.savedDestLat, longitude = snapshot.savedDestLng
                    ))
                }

                val polyline = RouteManager.calculateFullRoute(allRouteStops.toList())
                update { copy(routePolyline = polyline) }
                if (polyline.isNotEmpty()) {
                    databaseManager.saveRoutePolyline(snapshot.currentRouteId, polyline)
                }
            }

            println("✅ Rota otimizada pelo servidor: ${clean.size} paradas")
            // Set just before the push, so the finally block leaves the flag for syncStopsToServer
            // to clear.
            pushed = true
            syncStopsToServer()
        } finally {
            // Chosen start and end points are used once: they are cleared on every exit, whether
            // it succeeded or not.
            update { copy(startPointId = null, endPointId = null) }
            // Without a push (no anchors, server failure, error) pulls are re-enabled here.
            if (!pushed) isSyncingToServer = false
            update { copy(isLoading = false) }
        }
    }

    private suspend fun optimizeWithServer(
        stops: List<Stop>,
        startId: String? = null,
        endId: String? = null
    ): List<Stop>? {
        // Runs on IO because execute() blocks. It sends the stops that have coordinates, plus an
        // optional start_point and end_point, then maps optimized_ids back to those stops. Ids not
        // among the sent stops are dropped, and stops without coordinates are added at the end in
        // their original order. An HTTP error, ok = false, a missing key or any exception gives
        // null.
        return withContext(Dispatchers.IO) {
            try {
                val token = tokenManager.getTokenNow()
                // A stop with latitude or longitude exactly 0.0 counts as having no coordinates
                // and is not sent.
                val stopsWithCoords = stops.filter {
                    it.latitude != 0.0 && it.longitude != 0.0
                }

                // Ponto de partida
                val startPoint = when (startId) {
                    "gps_start" -> mapOf(
                        "id"        to "gps_start",
                        "address"   to "Partida",
                        "latitude"  to (_userLocation.value?.latitude ?: 0.0),
                        "longitude" to (_userLocation.value?.longitude ?: 0.0)
                    )
                    // No id means no start_point. gps_start uses the current position, or 0.0 when
                    // there is none. Any other id is looked up among all the stops passed in,
                    // including those without coordinates, and an unknown id sends no start_point.
                    // The end point follows the same rules, plus the saved_dest case.
                    null        -> null
                    else        -> {
                        val s = stops.find { it.id == startId }
                        if (s != null) mapOf(
                            "id"        to s.id,
                            "address"   to s.address,
                            "latitude"  to s.latitude,
                            "longitude" to s.longitude
                        ) else null
                    }
                }

                // Ponto final
                val endPoint = when (endId) {
                    "gps_start" -> mapOf(
                        "id"        to "gps_start",
                        "address"   to "Minha localização",
                        "latitude"  to (_userLocation.value?.latitude ?: 0.0),
                        "longitude" to (_userLocation.value?.longitude ?: 0.0)
                    )
                    "saved_dest" -> {
                        // For saved_dest, a zero latitude in state falls back to the dest_lat
                        // preference, while the longitude is taken from state as it is.
                        val destLat = _state.value.savedDestLat
                        val destLng = _state.value.savedDestLng
                        println("🔍 saved_dest → lat=$destLat lng=$destLng addr=${_state.value.savedDestAddress}")

                        // Se não tem lat salva, tenta as preferências salvas
                        val finalLat = if (destLat != 0.0) destLat
                        else {
                            val prefs = context.getSharedPreferences("mb_prefs", Context.MODE_PRIVATE)
                            val altLat = prefs.getFloat("dest_lat", 0f).toDouble()
                            if (altLat != 0.0) altLat else 0.0
                        }

                        mapOf(
                            "id"        to "saved_dest",
                            "address"   to _state.value.savedDestAddress,
                            "latitude"  to finalLat,
                            "longitude" to _state.value.savedDestLng
                        )
                    }
                    null        -> null
                    else        -> {
                        val s = stops.find { it.id == endId }
                        if (s != null) mapOf(
                            "id"        to s.id,
                            "address"   to s.address,
                            "latitude"  to s.latitude,
                            "longitude" to s.longitude
                        ) else null
                    }
                }

                // Body shape: {"stops": [{"id", "address", "latitude", "longitude"}], optional
                // "start_point", optional "end_point"}. JSONObject(map) turns each map entry into
                // a key.
                val requestBody = JSONObject().apply {
                    put("stops", JSONArray().apply {
                        stopsWithCoords.forEach { stop ->
                            put(JSONObject().apply {
                                put("id",        stop.id)
                                put("address",   stop.address)
                                put("latitude",  stop.latitude)
                                put("longitude", stop.longitude)
                            })
                        }
                    })
                    if (startPoint != null) put("start_point", JSONObject(startPoint))
                    if (endPoint   != null) put("end_point",   JSONObject(endPoint))
                }

                println("📤 Enviando para servidor com start=${startPoint?.get("id")}, end=${endPoint?.get("id")}")

                val request = Request.Builder()
                    .url("https://routes-api.example/api/optimize-route")
                    .post(requestBody.toString().toRequestBody("application/json".toMediaType()))
                    .addHeader("Authorization", "Bearer ${token}")
                    .build()

                // A blocking call on the IO dispatcher. Because the client's read timeout is 0, it
                // waits as long as the server takes.
                val response = optimizerClient.newCall(request).execute()
                if (!response.isSuccessful) {
                    println("⚠️ Servidor retornou erro: ${response.code}")
                    response.close()
                    return@withContext null
                }

                // A successful response with no body fails the !! check and ends in the catch
                // below, which gives null.
                val jsonResponse = JSONObject(response.body!!.string())
                response.close()

                if (!jsonResponse.getBoolean("ok")) {
                    println("⚠️ Servidor: ${jsonResponse.getString("error")}")
                    return@withContext null
                }

                // freeze_interval_ids must be present: a response without it throws, and the whole
                // result becomes null. Its contents are only logged.
                val freezeIds = jsonResponse.getJSONArray("freeze_interval_ids")
                if (freezeIds.length() > 0) println("❄️ Faixa congelada: ${freezeIds.length()} paradas")

                val optimizedIds = jsonResponse.getJSONArray("optimized_ids")
                // Keeps the server's order. An id that matches none of the sent stops is skipped
                // by mapNotNull.
                val reordered = (0 until optimizedIds.length()).mapNotNull { i ->
                    stopsWithCoords.find { it.id == optimizedIds.getString(i) }
                }
                val withoutCoords = stops.filter { it !in stopsWithCoords }

                reordered + withoutCoords

            } catch (e: Exception) {
                println("⚠️ OTIMIZAÇÃO SERVIDOR ERRO: ${e.message}")
                null
            }
        }
    }

    private fun optimizeNearestNeighbor(stops: List<Stop>): List<Stop> {
        // Greedy tour from the first stop: each step moves to the closest remaining stop, and a
        // tie goes to the earlier one because the comparison is strict. For example, A(0,0),
        // B(0,5), C(0,1) gives A, C, B. The cost grows with the square of the stop count.
        if (stops.size < 2) return stops
        val optimized = mutableListOf<Stop>()
        val remaining = stops.toMutableList()
        var current = remaining.removeAt(0)
        optimized.add(current)
        while (remaining.isNotEmpty()) {
            var nearestIndex = 0
            var minDistance = Double.MAX_VALUE
            remaining.forEachIndexed { index, stop ->
                val distance = calculateDistance(
                    current.latitude, current.longitude, stop.latitude, stop.longitude
                )
                if (distance < minDistance) { minDistance = distance; nearestIndex = index }
            }
            current = remaining.removeAt(nearestIndex)
            optimized.add(current)
        }
        return optimized
    }

    private fun optimizeWithStartAndEnd(
        stops: List<Stop>, startStop: Stop, endStop: Stop
    ): List<Stop> {
        if (stops.isEmpty()) return emptyList()
        if (stops.size == 1) return stops
        val optimized = mutableListOf<Stop>()
        val remaining = stops.toMutableList()
        var current = startStop
        while (remaining.isNotEmpty()) {
            if (remaining.size == 1) { optimized.add(remaining.removeAt(0)); break }
            var best = 0
            var bestCost = Double.MAX_VALUE
            remaining.forEachIndexed { i, stop ->
                val cost = calculateDistance(
                    current.latitude, current.longitude, stop.latitude, stop.longitude
                ) + calculateDistance(
                    stop.latitude, stop.longitude, endStop.latitude, endStop.longitude
                ) * 0.3
                if (cost < bestCost) { bestCost = cost; best = i }
            }
            current = remaining.removeAt(best)
            optimized.add(current)
        }
        return optimized
    }

    /**
     * Lets code outside this class reach the cheapest-insertion search; it returns the same index
     * as findBestInsertPosition.
     */
    internal fun findBestInsertPositionOptimized(newStop: Stop, route: List<Stop>): Int =
        findBestInsertPosition(newStop, route)

    private fun findBestInsertPosition(newStop: Stop, route: List<Stop>): Int {
        // Cheapest insertion. Index 0 costs the distance to the first stop, the last index costs
        // the distance from the last stop, and a slot between p and n costs the detour d(p,x) +
        // d(x,n) − d(p,n). A tie keeps the lowest index. For example, with d(X,A) = 5, d(X,B) = 5
        // and d(A,B) = 10: before A costs 5, between A and B costs 0, after B costs 5, so X goes
        // to index 1.
        if (route.isEmpty()) return 0
        // With a single stop, the new stop goes after it when closer than 5.0 (5 km in the km
        // units that fetchDrivingRoute converts to metres), and before it otherwise. For example,
        // a distance of 3 gives index 1 and a distance of 8 gives index 0.
        if (route.size == 1) {
            val dist = calculateDistance(
                route[0].latitude, route[0].longitude, newStop.latitude, newStop.longitude
            )
            return if (dist < 5.0) 1 else 0
        }
        var minCost = Double.MAX_VALUE
        var bestPos = 0
        for (i in 0..route.size) {
            val cost = when {
                i == 0 -> calculateDistance(
                    newStop.latitude, newStop.longitude, route[0].latitude, route[0].longitude
                )
                i == route.size -> calculateDistance(
                    route[i - 1].latitude, route[i - 1].longitude, newStop.latitude, newStop.longitude
                )
                else -> {
                    val p = route[i - 1]; val n = route[i]
                    (calculateDistance(p.latitude, p.longitude, newStop.latitude, newStop.longitude) +
                            calculateDistance(newStop.latitude, newStop.longitude, n.latitude, n.longitude) -
                            calculateDistance(p.latitude, p.longitude, n.latitude, n.longitude))
                }
            }
            if (cost < minCost) { minCost = cost; bestPos = i }
        }
        return bestPos
    }

    suspend fun organizeNewRoute() {
        // Rebuilds the order from the first stop whose sequence contains a digit. That stop and
        // everything after it keep their order, and qualifying stops before it are reinserted at
        // their cheapest positions. The route is then marked as not optimized, the order saved,
        // and the line redrawn when shown. Nothing is pushed here. With no numbered stop, only the
        // selection is cleared.
        val currentState = _state.value
        update { copy(selectedStop = null) }

        // Primeira parada cuja sequência contém algum dígito
        val firstNumbered = currentState.displayedStops.indexOfFirst { stop ->
            stop.sequence.trim().any { it.isDigit() }
        }
        if (firstNumbered == -1) {
            println("⚠️ Nenhuma parada numerada")
            return
        }

        // Paradas "ADD" sem número antes da primeira numerada
        val addedStops = currentState.displayedStops.subList(0, firstNumbered).filter { stop ->
            val seq = stop.sequence.trim().uppercase()
            // "ADD"-like stops without digits, and stops added by hand (empty sequence), before
            // the first numbered stop are reinserted. Other stops in that prefix are not carried
            // into the result.
            seq.isEmpty() || seq == "ADD" || (seq.startsWith("ADD") && seq.none { it.isDigit() })
        }
        // subList is a view of the snapshot's list. toMutableList copies it, so the inserts below
        // leave state untouched.
        val result = currentState.displayedStops
            .subList(firstNumbered, currentState.displayedStops.size)
            .toMutableList()
        addedStops.forEach { stop ->
            result.add(findBestInsertPosition(stop, result), stop)
        }

        update { copy(displayedStops = result) }
        // Passes false here, unlike saveOptimizationToDatabase, which passes true.
        databaseManager.updateRouteOptimization(currentState.currentRouteId, false, null)
        databaseManager.updateStopsOptimizedOrder(result)

        if (currentState.showRouteLine) {
            update { copy(routePolyline = emptyList()) }
            val polyline = RouteManager.calculateFullRoute(result)
            update { copy(routePolyline = polyline) }
            if (polyline.isNotEmpty()) {
                databaseManager.saveRoutePolyline(currentState.currentRouteId, polyline)
            }
        }

        println("✅ Nova rota organizada: ${result.size} paradas")
    }

    // ===== ADICIONAR PARADA =====

    fun activateAddingStop() {
        update { copy(isAddingStop = true) }
    }

    fun activateEditingStop(stopId: String, currentAddress: String) {
        // Editing reuses the adding UI (isAddingStop). handleConfirmNewStop reads isEditingMode
        // and editingStopId to decide whether to update a stop or insert one.
        update {
            copy(
                isEditingMode = true,
                editingStopId = stopId,
                newStopAddress = currentAddress,
                isAddingStop = true
            )
        }
    }

    fun updateNewStopPosition(latLng: LatLng) {
        update { copy(newStopLatLng = latLng) }
    }

    fun updateNewStopAddress(address: String) {
        update { copy(newStopAddress = address) }
    }

    fun addStopFromSearch(lat: Double, lng: Double, address: String) {
        // Adds a stop picked from search. The state is captured before the launch, and the insert
        // index and new list come from that snapshot. The list shows at once with the address
        // modal open and mapLoadTick raised by one. The database then gets the row at the same
        // index and id, and a push follows.
        val currentState = _state.value
        viewModelScope.launch {

            println("🔵 [addStopFromSearch] address='$address' lat=$lat lng=$lng")
            println("   currentRouteId=${currentState.currentRouteId}")
            println("   displayedStops.size=${currentState.displayedStops.size}")

            val newStop = Stop(
                id = System.currentTimeMillis().toString(),
                address = address,
                complement = "Adicionado manualmente",
                neighborhood = "",
                zipcode = "",
                sequence = "",
                status = "pending",
                is_commerce = false,
                latitude = lat,
                longitude = lng
            )

            val position = findBestInsertPosition(newStop, currentState.displayedStops)
            val newDisplayed = currentState.displayedStops.toMutableList().apply {
                add(position, newStop)
            }

            println("🔵 [addStopFromSearch] inserido na posição=$position")
            println("   newStop.id=${newStop.id}")

            // Atualiza UI imediatamente
            update {
                copy(
                    displayedStops = newDisplayed,
                    newStopAddress = address,
                    newStopLatLng = LatLng(lat, lng),
                    showAddressModal = true,
                    mapLoadTick = mapLoadTick + 1
                )
            }
            println("🔵 [addStopFromSearch] state.displayedStops.size=${_state.value.displayedStops.size}")
            println("🔵 [addStopFromSearch] state.newStopLatLng=${_state.value.newStopLatLng}")
            println("🔵 [addStopFromSearch] state.showAddressModal=${_state.value.showAddressModal}")

            // Salva no banco em background
            println("🔵 [addStopFromSearch] salvando no banco...")

            // Before the insert, each stored stop with a non-empty id has its location and address
            // written back with the values it already has. The new row then gets the same position
            // and id as the stop on screen.
            withContext(Dispatchers.IO) {
                val dbBeforeAll = databaseManager.getStops(currentState.currentRouteId)

                dbBeforeAll.forEach { stop ->
                    if (stop.id.isNotEmpty()) {  // Só muda se já tem ID válido
                        databaseManager.updateStopLocation(
                            stop.id,
                            stop.latitude,
                            stop.longitude,
                            stop.address
                        )
                    }
                }
                databaseManager.addStopToRoute(
                    routeId = currentState.currentRouteId,
                    address = address,
                    latitude = lat,
                    longitude = lng,
                    complement = "Adicionado manualmente",
                    neighborhood = "",
                    zipcode = "",
                    sequence = "",
                    position = position,
                    id = newStop.id
                )
                val dbAfter = databaseManager.getStops(currentState.currentRouteId)
                println("🔵 [addStopFromSearch] total no banco agora: ${dbAfter.size}")
                dbAfter.forEach { s ->
                    println("   → id=${s.id} seq=${s.sequence} addr=${s.address}")
                }
            }

            println("✅ [addStopFromSearch] salvo no banco")
            syncStopsToServer()
        }
    }

    suspend fun handleConfirmNewStop() {
        // Confirms the add/edit modal, and does nothing if no position was chosen. In editing mode
        // it hands off to handleUpdateStopAddress and clears the modal fields. Otherwise it
        // inserts a new stop at its cheapest position, saves it and the whole new order, and
        // rebuilds the line if it is shown. Every path that changes a stop ends with a push.
        val currentState = _state.value

        println("🔍 handleConfirmNewStop: isEditingMode=${currentState.isEditingMode} editingStopId=${currentState.editingStopId} newStopLatLng=${currentState.newStopLatLng}")
        println("🔍 handleConfirmNewStop: address=${currentState.newStopAddress} lat=${currentState.newStopLatLng?.latitude} lng=${currentState.newStopLatLng?.longitude}")

        val position = currentState.newStopLatLng ?: return

        // editingStopId is checked too, so editing mode without an id falls through to adding a
        // new stop.
        if (currentState.isEditingMode && currentState.editingStopId != null) {
            handleUpdateStopAddress(
                stopId = currentState.editingStopId,
                newLat = position.latitude,
                newLng = position.longitude,
                newAddress = currentState.newStopAddress
            )
            update {
                copy(
                    showAddressModal = false,
                    newStopAddress = "",
                    newStopLatLng = null,
                    isEditingMode = false,
                    editingStopId = null
                )
            }
            println("✅ Parada EDITADA com sucesso!")
            update { copy(isAddingStop = false) }
            return
        }

        val newStop = Stop(
            id = System.currentTimeMillis().toString(),
            address = currentState.newStopAddress,
            complement = "Adicionado manualmente",
            neighborhood = "",
            zipcode = "",
            sequence = "",
            status = "pending",
            is_commerce = false,
            latitude = position.latitude,
            longitude = position.longitude
        )
        // The same cheapest insertion as addStopFromSearch, over the displayed stops at the moment
        // of confirmation.
        val insertIndex = findBestInsertPositionOptimized(newStop, currentState.displayedStops)
        val newDisplayed = currentState.displayedStops.toMutableList().apply {
            add(insertIndex, newStop)
        }

        update {
            copy(
                displayedStops = newDisplayed,
                showAddressModal = false,
                newStopAddress = "",
                newStopLatLng = null
            )
        }
        databaseManager.addStopToRoute(
            routeId = currentState.currentRouteId,
            address = newStop.address,
            latitude = newStop.latitude,
            longitude = newStop.longitude,
            complement = newStop.complement,
            neighborhood = newStop.neighborhood,
            zipcode = newStop.zipcode,
            sequence = newStop.sequence,
            position = insertIndex,
            id = newStop.id
        )
        // Salva a nova ordem inteira no banco
        databaseManager.updateStopsOptimizedOrder(newDisplayed)
        update { copy(isAddingStop = false) }

        if (!currentState.showRouteLine) {
            println("✅ Parada ADICIONADA na posição $insertIndex!")
            syncStopsToServer()

            return
        }

        update { copy(routePolyline = emptyList(), showAddressModal = false, newStopAddress = "", newStopLatLng = null) }
        // The rebuilt line starts from the saved start, not from the live GPS position.
        val startLoc = databaseManager.loadStartLocation()
        val allStopsForRoute = buildList {
            if (startLoc != null) add(Stop(id = "gps_start", address = "Partida",
                latitude = startLoc.first, longitude = startLoc.second))
            addAll(newDisplayed)
            if (currentState.savedDestAddress.isNotEmpty()) add(Stop(id = "saved_dest",
                address = currentState.savedDestAddress,
                latitude = currentState.savedDestLat, longitude = currentState.savedDestLng))
        }
        val poly = RouteManager.calculateFullRoute(allStopsForRoute)
        update { copy(routePolyline = poly) }
        if (poly.isNotEmpty()) {
            databaseManager.saveRoutePolyline(currentState.currentRouteId, poly)
        }
        println("✅ Parada ADICIONADA na posição $insertIndex!")
        syncStopsToServer()
    }

    suspend fun drawGpsToDestLine() {
        // Draws a line from the current position (or the saved start when there is no fix) through
        // the displayed stops to the saved destination, and turns the line on. It does nothing
        // without a position or saved start, without a saved destination, or without stops. The
        // result is not saved to the database.
        val currentState = _state.value
        val userLoc = _userLocation.value

        // Sem GPS em tempo real? Usa a partida salva
        val startLoc = if (userLoc != null) {
            LatLng(userLoc.latitude, userLoc.longitude)
        } else {
            val saved = databaseManager.loadStartLocation() ?: return
            LatLng(saved.first, saved.second)
        }

        if (currentState.savedDestAddress.isEmpty() || currentState.displayedStops.isEmpty()) return

        val allStopsForRoute = buildList {
            add(Stop(id = "gps_start", address = "Minha localização",
                latitude = startLoc.latitude, longitude = startLoc.longitude))
            addAll(currentState.displayedStops)
            add(Stop(id = "saved_dest", address = currentState.savedDestAddress,
                latitude = currentState.savedDestLat, longitude = currentState.savedDestLng))
        }

        // showRouteLine is turned on before the route is computed, and it stays on even if
        // calculateFullRoute returns an empty list.
        update { copy(routePolyline = emptyList(), showRouteLine = true) }
        val polyline = RouteManager.calculateFullRoute(allStopsForRoute)

        update { copy(routePolyline = polyline) }
        println("✅ Linha GPS → destino desenhada: ${polyline.size} pontos")
    }

    fun cancelAddingStop() {
        update { copy(isAddingStop = false) }
        update { copy(isEditingMode = false, editingStopId = null) }
    }

    // ===== ALTERNARTE PARA NAVEGAÇÃO POR VOZ =====
    fun navigateToNextStop(userLoc: LatLng, navViewModel: NavigationViewModel) {
        // Picks the next stop that is neither delivered nor skipped. It looks after the current
        // one first, then wraps to the start of the list. For example, [A pending, B current, C
        // delivered]: C is done, so it wraps to A. If the current id is missing, index −1 searches
        // the whole list and the wrap part is empty. With no candidate, nothing changes.
        val currentNavId = _state.value.navigatingToStopId
        val currentState = _state.value
        val currentDisplayed = currentState.displayedStops
        val currentIndex = currentDisplayed.indexOfFirst { it.id == currentNavId }
        val nextStop = currentDisplayed
            .drop(currentIndex + 1)
            .firstOrNull { it.status != "delivered" && it.status != "skipped" }
            ?: currentDisplayed
                .take(currentIndex.coerceAtLeast(0))
                .firstOrNull { it.status != "delivered" && it.status != "skipped" }
            ?: return

        // This state records only the id and the destination. The route guidance itself is started
        // on navViewModel.
        update { copy(navigatingToStopId = nextStop.id) }
        update { copy(destinationLatLng = LatLng(nextStop.latitude, nextStop.longitude)) }
        navViewModel.startNavigation(userLoc, nextStop.latitude, nextStop.longitude)
    }

    fun setNavigatingToStop(stopId: String) {
        update { copy(navigatingToStopId = stopId) }
    }

    fun saveDestination(address: String, lat: Double, lng: Double) {
        // Preferences hold the coordinates as floats, which keep about seven significant digits
        // (−23.5505199 becomes about −23.55052). State keeps the full doubles. optimizeWithServer
        // reads dest_lat back from these preferences.
        val prefs = context.getSharedPreferences("mb_prefs", Context.MODE_PRIVATE)
        prefs.edit()
            .putString("dest_address", address)
            .putFloat("dest_lat", lat.toFloat())
            .putFloat("dest_lng", lng.toFloat())
            .apply()
        update {
            copy(
                savedDestAddress = address,
                savedDestLat = lat,
                savedDestLng = lng
            )
        }
    }

    fun saveStartLocation(lat: Double, lng: Double) {
        // Runs on IO without waiting and without changing state. The saved start is what line
        // rebuilds read back through loadStartLocation.
        viewModelScope.launch(Dispatchers.IO) {
            databaseManager.saveStartLocation(lat, lng)
        }
    }

    /**
     * A blocking geocoder lookup on IO, using the older synchronous getFromLocation. No result, no
     * address line, or any exception gives null.
     */
    suspend fun getAddressFromLocation(lat: Double, lng: Double): String? = withContext(Dispatchers.IO) {
        try {
            @Suppress("DEPRECATION")
            Geocoder(context, Locale.getDefault()).getFromLocation(lat, lng, 1)
                ?.firstOrNull()
                ?.getAddressLine(0)
        } catch (e: Exception) {
            null
        }
    }

    suspend fun exportToXlsx(context: Context) = withContext(Dispatchers.IO) {
        exportRouteToXlsx(context)
    }

    // ===== GERENCIAMENTO DE ROTAS =====

    fun loadInitialRoute() {
        // On IO: the load's server pulls make blocking calls.
        viewModelScope.launch(Dispatchers.IO) {
            // The fuller load (RealMapViewModelLoadInitialRoute.kt): preferences, the active local
            // route with annotations and pin corrections, the last selected stop, camera and line;
            // with no local route it fetches the server's active route.
            loadInitialRouteWork()
            update { copy(loading = false) }
            // Found one: done. Otherwise the plain load below gets or creates the active route.
            if (_state.value.currentRouteId.isNotEmpty()) { syncNow(); return@launch }
            // Fallback path: the database's active route is taken, or created. A newly created
            // route starts with no original id and an empty name.
            update { copy(isLoading = true) }

            val routeResult = databaseManager.getOrCreateActiveRoute()
            val (routeId, isNewRoute) = when (routeResult) {
                is GetOrCreateRouteResult.Created -> routeResult.routeId to true
                is GetOrCreateRouteResult.Existing -> routeResult.routeId to false
                is GetOrCreateRouteResult.Empty -> {
                    // Empty means there is no route to show, so only the loading indicator is
                    // turned off.
                    update { copy(isLoading = false) }
                    return@launch
                }
            }

            // If the stops cannot be loaded, currentRouteId stays empty, and the pull started
            // below returns early.
            val routeWithStops = databaseManager.loadStopsForRoute(routeId)
            if (routeWithStops != null) {
                update {
                    copy(
                        currentRouteId = routeId,
                        allStops = routeWithStops.stops,
                        displayedStops = routeWithStops.stops,
                        currentRouteOriginalId = if (isNewRoute) null else currentRouteOriginalId,
                        currentRouteName = if (isNewRoute) "" else currentRouteName,
                        isLoading = false
                    )
                }
                // markersReady is set in a second update, after the stops are already in state.
                update { copy(markersReady = true) }

                val savedPolyline = databaseManager.loadRoutePolyline(routeId)
                if (savedPolyline.isNotEmpty()) {
                    update { copy(routePolyline = savedPolyline) }
                    println("✅ Polyline carregada do SQLite: ${savedPolyline.size} pontos")
                }

                val savedUserZoom = databaseManager.loadUserLockedZoom(routeId)
                if (savedUserZoom != null) {
                    update { copy(userLockedZoom = savedUserZoom) }
                    println("🔒 Card fixado restaurado: $savedUserZoom")
                }
            } else {
                update { copy(isLoading = false) }
            }
            // Every path that reaches this point starts an immediate pull.
            syncNow()
        }
        // These run right away, while the launched load is still running. startPolling's first
        // pull can therefore find no route id yet and return early.
        loadSavedDestination()
        startPolling()
    }

    fun onSkipEnd() {
        // The flag is flipped at once. The coroutine then saves whatever skipEnd holds in state
        // when the write runs.
        update { copy(skipEnd = !skipEnd) }
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val prefs = context.getSharedPreferences("mb_prefs", Context.MODE_PRIVATE)
                withContext(Dispatchers.IO) {
                prefs.edit().putBoolean("skip_end", _state.value.skipEnd).apply()
                }
            }

        }
    }

    fun onStartEndStopSelected(stopId: String) {
        // Picking works in two steps. The first tap sets the start and moves on to picking the
        // end. The second tap sets the end, saves both points for the route, hides the line and
        // runs optimizeWithSelectedStartEnd. When selectingStartPoint is false, the tap counts as
        // the end, even if no start was chosen.
        if (_state.value.selectingStartPoint) {
            update {
                copy(
                    startPointId = stopId, selectingStartPoint = false,
                    selectingEndPoint = true, showStartEndSelector = true
                )
            }
        } else {
            update { copy(endPointId = stopId, isLoading = true) }
            viewModelScope.launch {
                // Both ids are read back from state after the update, so the end point just picked
                // is included.
                withContext(Dispatchers.IO) { databaseManager.saveStartEndPoints(_state.value.currentRouteId, _state.value.startPointId, _state.value.endPointId) }
                update { copy(
                    showRouteLine = false, routePolyline = emptyList(),
                    selectingEndPoint = false, selectingStartPoint = false
                ) }
                // With both points picked, the route is optimized on the server between them.
                optimizeWithSelectedStartEnd()
            }
        }
    }

    fun clearStartEnd() {
        update {
            copy(
                startPointId = null, endPointId = null,
                selectingStartPoint = false, selectingEndPoint = false
            )
        }
    }

    fun setStartPointId(id: String?) { update { copy(startPointId = id) } }
    fun setEndPointId(id: String?) { update { copy(endPointId = id) } }

    // ===== RESTAURAÇÃO =====

    suspend fun handleRestoreOriginalOrder() {
        // The optimization mark is reset in the database before the reload. If the route cannot be
        // loaded, the in-memory allStops are used. Both lists then take that order, and
        // isOptimized becomes false.
        val currentState = _state.value

        databaseManager.resetRouteOptimization(currentState.currentRouteId)

        val stops = databaseManager.loadStopsForRoute(currentState.currentRouteId)
        val originalStops = stops?.stops ?: currentState.allStops.toList()

        update { copy(displayedStops = originalStops) }
        update { copy(allStops = originalStops, isOptimized = false) }

        if (currentState.showRouteLine) {
            update { copy(routePolyline = emptyList()) }

            // The line is built from the reloaded stops. drawGpsToDestLine below replaces it when a
            // destination is saved.
            val polyline = RouteManager.calculateFullRoute(originalStops)

            update { copy(routePolyline = polyline) }

            if (polyline.isNotEmpty()) {
                databaseManager.saveRoutePolyline(
                    routeId = currentState.currentRouteId,
                    polylinePoints = polyline
                )
            }
        }

        if (_state.value.savedDestAddress.isNotEmpty()) {
            drawGpsToDestLine()
        }

        println("✅ Ordem original restaurada")
        syncStopsToServer()
    }

    private suspend fun saveOptimizationToDatabase(optimizedStops: List<Stop>) {
        // Shared ending of handleOptimizeRoute. It marks the route as optimized, saves the order,
        // and rebuilds and saves the line when shown (an empty line is not saved), then pushes.
        // The push also clears the isSyncingToServer flag the caller set.
        val finalState = _state.value
        databaseManager.updateRouteOptimization(finalState.currentRouteId, true, null)
        databaseManager.updateStopsOptimizedOrder(optimizedStops)

        if (!finalState.showRouteLine) {
            println("✅ Otimização salva no banco!")
            syncStopsToServer()
            return
        }

        update { copy(routePolyline = emptyList()) }
        val polyline = RouteManager.calculateFullRoute(optimizedStops)
        update { copy(routePolyline = polyline) }

        if (polyline.isNotEmpty()) {
            databaseManager.saveRoutePolyline(finalState.currentRouteId, polyline)
        }

        println("✅ Otimização salva no banco!")
        syncStopsToServer()
    }

    // Aplica as correções de pin e os avisos salvos para cada endereço
    internal suspend fun applyAnnotations(stops: List<Stop>): List<Stop> {
        // Each stop is looked up by its normalized address. On a match, its coordinates are
        // replaced by the corrected ones unless those are null or 0.0, and hasAttention and
        // attentionText are set from the annotation. A stop with no match is returned unchanged,
        // including any attention fields it already had. With no annotations, the list comes back
        // as it was.
        val annotations = annotationManager.buildAnnotationMap()
        if (annotations.isEmpty()) return stops
        return stops.map { stop ->
            val annotation: AddressAnnotation? = annotations[annotationManager.normalizeAddress(stop.address)]
            if (annotation != null) {
                val lat = annotation.latCorrected?.takeIf { it != 0.0 } ?: stop.latitude
                val lng = annotation.lngCorrected?.takeIf { it != 0.0 } ?: stop.longitude
                stop.copy(
                    latitude = lat,
                    longitude = lng,
                    hasAttention = annotation.attentionText != null,
                    attentionText = annotation.attentionText
                )
            } else stop
        }
    }

    fun loadSavedRoutesList() {
        viewModelScope.launch {
            // The sheet opens with a loading indicator before the IO read, and the filtered list
            // starts as the full list.
            update { copy(showSavedRoutesSheet = true, isLoadingRoutes = true) }
            val routes = withContext(Dispatchers.IO) { databaseManager.getSavedRoutes() }
            update { copy(
                savedRoutesList = routes,
                filteredRoutesList = routes,
                isLoadingRoutes = false
            ) }
        }
    }

    fun dismissSavedRoutesSheet() {
        update { copy(showSavedRoutesSheet = false) }
    }

    fun setPendingRouteName(name: String) {
        update { copy(pendingRouteName = name) }
    }

    /** Opens the rename dialog for a route picked in the saved routes list. */
    fun showRenameRouteDialog(routeId: String, currentName: String) {
        update { copy(renamingRouteId = routeId, pendingRouteName = currentName, showSaveRouteDialog = true) }
    }

    fun confirmSaveRoute(name: String) {
        viewModelScope.launch {
            // The route picked in the list, else the current one.
            val routeId = _state.value.renamingRouteId ?: _state.value.currentRouteId
            // A blank name is replaced by the day-and-period name from suggestRouteName.
            val finalName = name.ifBlank { suggestRouteName() }
            withContext(Dispatchers.IO) { databaseManager.renameRoute(routeId, finalName) }
            val routes = withContext(Dispatchers.IO) { databaseManager.listSavedRoutes() }
            // currentRouteName changes only when the renamed route is the current one. The
            // dialog's target id is cleared afterwards.
            update { copy(
                currentRouteName = if (routeId == currentRouteId) finalName else currentRouteName,
                showSaveRouteDialog = false, renamingRouteId = null,
                savedRoutesList = routes, filteredRoutesList = routes
            ) }
        }
    }

    fun dismissSaveRouteDialog() {
        update { copy(showSaveRouteDialog = false) }
        update { copy(renamingRouteId = null) }
    }

    fun setShowAddAddressModal(show: Boolean) {
        update { copy(showAddAddressModal = show) }
    }

    fun setShowDeleteConfirmDialog(show: Boolean) {
        update { copy(showDeleteConfirmDialog = show) }
    }

    fun setShowEditAddressModal(show: Boolean, stopId: String? = null) {
        // stopId defaults to null, so closing the modal without an id also clears editingStopId.
        update { copy(showEditAddressModal = show, editingStopId = stopId) }
    }

    fun setShowListModal(show: Boolean) {
        update { copy(showListModal = show) }
    }

    fun setShowUndoConfirmDialog(show: Boolean) {
        update { copy(showUndoConfirmDialog = show) }
    }

    fun loadSavedDestination() {
        // Reads the destination on IO and applies it on Main. The destination button is shown
        // either way, and username is set to an empty string. With no saved destination,
        // loadSavedDestinationWork runs on Main.
        viewModelScope.launch(Dispatchers.IO) {
            val dest = databaseManager.getDestination()
            withContext(Dispatchers.Main) {
            if (dest != null) {
                update { copy(
                    savedDestAddress = dest.address,
                    savedDestLabel = dest.label,
                    username = "",
                    savedDestLat = dest.lat,
                    savedDestLng = dest.lng,
                    showDestButton = true
                ) }
            } else {
                update { copy(
                    showDestButton = true,
                    savedDestAddress = "",
                    username = ""
                ) }
                // No saved destination: the fuller work falls back to the GPS position.
                loadSavedDestinationWork()
            }
            }
        }
    }

    fun setSavedDestination(label: String, address: String, lat: Double, lng: Double) {
        // State changes only when saveDestination reports success; a failed save leaves the screen
        // as it was. Unlike saveDestination in this class, this writes to the database, not to
        // preferences.
        viewModelScope.launch(Dispatchers.IO) {
            val saved = withContext(Dispatchers.IO) {
                databaseManager.saveDestination(label, address, lat, lng)
            }
            if (saved) {
                withContext(Dispatchers.Main) {
                    update {
                        copy(
                            savedDestLabel = label,
                            savedDestAddress = address,
                            savedDestLat = lat,
                            savedDestLng = lng,
                            username = ""
                        )
                    }
                }
            }
        }
    }

    fun clearSavedDestination() {
        // Clears the stored destination, then resets the destination fields and hides the button.
        // Here username becomes null, whereas the load paths set it to an empty string.
        viewModelScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.IO) { databaseManager.clearDestination() }
            withContext(Dispatchers.Main) {
                update {
                    copy(
                        savedDestLabel = "",
                        username = null,
                        savedDestAddress = "",
                        savedDestLat = 0.0,
                        savedDestLng = 0.0,
                        showDestButton = false
                    )
                }
            }
        }

    }

    fun reloadPreferences() {
        viewModelScope.launch {
            // Carrega preferências e destino em paralelo
            val skipEndJob = async {
                val prefs = context.getSharedPreferences("mb_prefs", Context.MODE_PRIVATE)
                // Defaults to true: with nothing stored, skipEnd is on.
                prefs.getBoolean("skip_end", true)
            }
            val destJob = async {
                databaseManager.getDestination()
            }
            // Route line, navigation type, dark map and miles from the profile settings; a line
            // switched on is drawn if there is none yet.
            applyStoredPreferences()
            val useMiles = tokenManager.getUseMiles()
            update { copy(useMiles = useMiles) }
            setShowRouteLine(_state.value.showRouteLine)

            val skipEnd = skipEndJob.await()
            val dest = destJob.await()

            // Atualiza skipEnd primeiro
            update { copy(skipEnd = skipEnd) }

            // Atualiza destino
            if (dest != null) {
                // Here dest.label goes into savedDestInput, while loadSavedDestination puts it
                // into savedDestLabel.
                update { copy(savedDestAddress = dest.address,
                    savedDestInput = dest.label,
                    savedDestLat = dest.lat, savedDestLng = dest.lng,
                    showDestButton = true
                ) }
            }else {
                update { copy(showDestButton = true) }
            }
        }
    }

    fun syncNow() {
        // Immediate pull. It needs a token, the database's active route and that route's server
        // id, and returns quietly without any of them. updateSyncBase(serverId, 0, 0) runs before
        // the pull, and any exception is swallowed. syncWithServer itself uses the route id in
        // state, not the one read here.
        viewModelScope.launch {
            try {
                val token = tokenManager.getTokenNow() ?: return@launch
                val routeId = databaseManager.getActiveRoute() ?: return@launch
                val serverId = databaseManager.getServerRouteId(routeId) ?: return@launch
                databaseManager.updateSyncBase(serverId, 0, 0)
                // Pulls the server's current stops now instead of waiting for the next poll.
                withContext(Dispatchers.IO) { syncWithServer() }
            } catch (_: Exception) {}
        }
    }


    fun loadSavedRoute(routeId: String) {
        viewModelScope.launch {
            // Loads a saved route. If it has a server id, the route is first activated on the
            // server. Its stops then replace both lists, and the start/end choices, selection,
            // line and locked zoom are reset before the saved line and zoom are restored. Finally
            // the camera jumps to the first stop at zoom 13 and a pull starts.
            update { copy(showSavedRoutesSheet = false, isLoading = true) }
            // The fuller load (LoadSavedRoute.kt) also activates the route on the server.
            withContext(Dispatchers.IO) { loadServerRouteId(routeId) }?.let { serverRouteId ->
                withContext(Dispatchers.IO) { activateRouteOnServer(serverRouteId) }
            }

            val routeWithStops = withContext(Dispatchers.IO) { databaseManager.loadStopsForRoute(routeId) }
            if (routeWithStops == null) {
                update { copy(isLoading = false) }
                return@launch
            }

            // routePolyline is emptied here and refilled only if the database holds a line for
            // this route, so the previous route's line does not remain.
            update { copy(
                currentRouteId = routeId,
                currentRouteName = routeWithStops.name,
                allStops = routeWithStops.stops,
                displayedStops = routeWithStops.stops,
                selectedStop = null,
                routePolyline = emptyList(),
                startPointId = null,
                endPointId = null,
                userLockedZoom = null
            ) }
            update { copy(markersReady = true) }

            // Carrega polyline salva do banco
            val savedPolyline = databaseManager.loadRoutePolyline(routeId)
            if (savedPolyline.isNotEmpty()) {
                update { copy(routePolyline = savedPolyline) }
                println("✅ Polyline carregada do SQLite: ${savedPolyline.size} pontos")
            } else {
                println("⚠️ Nenhuma polyline salva para esta rota")
            }

            // Carrega zoom travado do usuário
            val savedUserZoom = databaseManager.loadUserLockedZoom(routeId)
            if (savedUserZoom != null) {
                update { copy(userLockedZoom = savedUserZoom) }
                println("🔒 Card fixado restaurado: $savedUserZoom")
            }

            // Câmera inicial → volta ao padrão (sem lock)
            if (routeWithStops.stops.isNotEmpty()) {

                _cameraCommand.emit(CameraCommand.JumpTo(
                    target = LatLng(
                        routeWithStops.stops.first().latitude,
                        routeWithStops.stops.first().longitude
                    ),
                    zoom = 13f
                ))
            }

            update {
                copy(
                    isLoading = false,
                    hasPendingChanges = false,
                    startPointId = null, endPointId = null,
                    selectingStartPoint = false, selectingEndPoint = false, selectedStop = null
                )
            }
            syncNow()
        }
    }

    fun setUserLockedZoom(zoom: Float?) {
        // Only a non-null zoom is saved for the route. Passing null changes state only.
        update { copy(userLockedZoom = zoom) }
        if (zoom != null) {
            val routeId = _state.value.currentRouteId
            if (routeId.isNotEmpty()) {
                viewModelScope.launch {
                    databaseManager.saveUserLockedZoom(routeId, zoom)
                }
            }
        }
    }

    fun setShowRouteLine(show: Boolean) {
        update { copy(showRouteLine = show) }
        // Shown with no line yet: the line is computed from the stops in their current order.
        val current = _state.value
        if (show && current.routePolyline.isEmpty() && current.displayedStops.size >= 2) {
            viewModelScope.launch {
                // current is the snapshot taken right after the show update, and both the line and
                // the route id come from it.
                val polyline = RouteManager.calculateFullRoute(current.displayedStops)
                update { copy(routePolyline = polyline) }
                if (polyline.isNotEmpty() && current.currentRouteId.isNotEmpty()) {
                    databaseManager.saveRoutePolyline(current.currentRouteId, polyline)
                }
            }
        }
    }

    fun confirmNavChoice(type: String, onProceed: () -> Unit) {
        viewModelScope.launch {
            // The dialog is closed and the type stored in state before the action runs.
            update { copy(navChoiceType = type, showNavChoiceDialog = false) }
            // ConfirmNavChoiceAction also saves the choice, so the dialog is not asked again.
            ConfirmNavChoiceAction(this@RealMapViewModel, type, onProceed).run()
        }

    }

    fun handleNavigationChoice(
        onProceed: () -> Unit
    ) {
        viewModelScope.launch {
            // Without a stored navigation choice the chooser dialog opens instead.
            NavigationChoiceProceed(this@RealMapViewModel, onProceed).run()
        }
    }

    fun dismissNavChoiceDialog() {
        update { copy(showNavChoiceDialog = false) }
    }

    fun setShowStartEndSelector(show: Boolean) {
        update { copy(showStartEndSelector = show) }
    }

    fun setShowStartEndSubmenu(show: Boolean) {
        update { copy(showStartEndSubmenu = show) }
    }

    internal fun suggestRouteName(): String {
        // Day and month are padded to two digits; Calendar.MONTH counts from zero, hence the +1. A
        // period word is chosen by hour. For example, 5 March at 14:00 gives "05/03 - Tarde", and
        // any hour before 12 gives the other word.
        val cal = Calendar.getInstance()
        val dia = "%02d".format(cal.get(Calendar.DAY_OF_MONTH))
        val mes = "%02d".format(cal.get(Calendar.MONTH) + 1)
        val periodo = if (cal.get(Calendar.HOUR_OF_DAY) < 12) "Manhã" else "Tarde"
        return "$dia/$mes - $periodo"
    }

    fun dismissUndoSkipDialog() {
        update { copy(showUndoSkipDialog = false) }
    }

    // ===== SINCRONIZAÇÃO COM O SERVIDOR =====

    private fun syncStopsToServer() {
        // Pushes the current route on IO. The flag stays set for the whole push and is cleared in
        // finally, even after an error. That clearing re-enables pulls that the reverse and
        // optimize actions held off. With no route id, the flag is still set and then cleared. The
        // token is passed on even when it is null.
        viewModelScope.launch(Dispatchers.IO) {
            isSyncingToServer = true
            try {
                val routeId = _state.value.currentRouteId
                if (routeId.isNotEmpty()) {
                    databaseManager.pushStopsToServer(routeId, tokenManager.getTokenNow())
                }
            } catch (e: Exception) {
                println("⚠️ syncStopsToServer erro: ${e.message}")
            } finally {
                isSyncingToServer = false
            }
        }
    }

    fun startPolling() {
        // Earlier loops are cancelled first, so repeated calls leave a single pair running. The
        // stop loop pulls immediately and then every 15 s, while the route loop waits 90 s before
        // its first check. Both run on IO because their calls block.
        pollingJob?.cancel()
        sseJob?.cancel()

        // Atualização contínua das paradas
        sseJob = viewModelScope.launch(Dispatchers.IO) {
            while (isActive) {
                syncWithServer()
                delay(15_000)
            }
        }

        // Verificação periódica de rota nova no servidor
        pollingJob = viewModelScope.launch(Dispatchers.IO) {
            while (isActive) {
                delay(90_000)
                checkForNewRoute()
            }
        }
    }

    fun stopPolling() {
        pollingJob?.cancel()
        sseJob?.cancel()
        pollingJob = null
        sseJob = null
        println("⏹️ SSE + polling parados")
    }

    override fun onCleared() {
        super.onCleared()
        // The location jobs also live in viewModelScope, which is cancelled when the model is
        // cleared. That cancellation runs their finally blocks and removes their callbacks.
        stopPolling()
    }

    internal suspend fun checkForNewRoute() {
        // Reads the server's active-route metadata. A non-empty route_id that differs from the one
        // linked to the current local route triggers a full fetch. The same id, an empty id, or an
        // error status falls back to a normal pull. A null body or exists = false does nothing,
        // and exceptions are only logged.
        try {
            val token = tokenManager.getTokenNow() ?: return
            val currentRouteId = _state.value.currentRouteId
            val request = Request.Builder()
                .url("https://routes-api.example/api/routes/active/meta")
                .get()
                .addHeader("Authorization", "Bearer $token")
                .build()
            // A 30 s per-call timeout, because the shared client itself has no read limit.
            val response = optimizerClient.newCall(request).apply { timeout().timeout(30, TimeUnit.SECONDS) }.execute()
            if (!response.isSuccessful) {
                response.close()
                syncWithServer()
                return
            }
            val responseBody = response.body?.string()
            if (responseBody == null) {
                response.close()
                return
            }
            response.close()

            val json = JSONObject(responseBody)
            if (!json.optBoolean("exists", false)) return

            val serverRouteId = json.optString("route_id", "")
            // With no current route the local id is null, so any server id counts as new.
            val localServerId = if (currentRouteId.isNotEmpty()) {
                databaseManager.getServerRouteId(currentRouteId)
            } else null

            if (serverRouteId.isNotEmpty() && serverRouteId != localServerId) {
                println("🔄 Nova rota detectada no servidor ($serverRouteId) — sincronizando...")
                syncLatestRouteFromServer()
            } else {
                syncWithServer()
            }
        } catch (e: Exception) {
            println("⚠️ syncWithServer erro: [${e.javaClass.simpleName}] ${e.message}")
            e.printStackTrace()
        }
    }

    internal suspend fun syncLatestRouteFromServer() {
        // Fetches the active route with its stops. If a local route is already linked to that
        // server id, that route is shown and nothing is inserted. Otherwise the start and
        // destination from the response are saved, a local route is created from the stops and
        // shown, and the camera jumps to its first stop. In both cases, when the line is shown, it
        // is rebuilt from the saved start, the stops and the saved destination, then saved only if
        // it is not empty.
        try {
            val token = tokenManager.getTokenNow() ?: return

            val body = withContext(Dispatchers.IO) {
                val request = Request.Builder()
                    .url("https://routes-api.example/api/routes/active")
                    .get()
                    .addHeader("Authorization", "Bearer $token")
                    .build()
                val response = optimizerClient.newCall(request).apply { timeout().timeout(30, TimeUnit.SECONDS) }.execute()
                if (!response.isSuccessful) {
                    response.close()
                    return@withContext null
                }
                val text = response.body?.string()
                response.close()
                text
            } ?: return

            val json = JSONObject(body)
            // id, name and stops are required. A missing one throws, and the catch below logs it.
            val serverRouteId = json.getString("id")
            val routeName = json.getString("name")
            val stopsArray = json.getJSONArray("stops")
            println("📡 Rota ativa encontrada no servidor: $routeName ($serverRouteId)")

            val existing: Route? = withContext(Dispatchers.IO) {
                databaseManager.findRouteByServerId(serverRouteId)
            }
            if (existing != null) {
                println("♻️ Rota já existe local: ${existing.id} — usando existente")
                val localId = existing.id
                val routeWithStops: RouteWithStops = databaseManager.loadStopsForRoute(localId) ?: return
                update {
                    copy(
                        currentRouteId = localId,
                        currentRouteName = routeWithStops.name,
                        allStops = routeWithStops.stops,
                        displayedStops = routeWithStops.stops
                    )
                }
                update { copy(markersReady = true) }
                if (!_state.value.showRouteLine) return

                val startLoc = withContext(Dispatchers.IO) { databaseManager.loadStartLocation() }
                val dest: UserDestination? = withContext(Dispatchers.IO) { databaseManager.getDestination() }
                val routeStops = buildList {
                    if (startLoc != null) add(Stop(id = "gps_start", address = "Partida",
                        latitude = startLoc.first, longitude = startLoc.second))
                    addAll(routeWithStops.stops)
                    if (dest != null) add(Stop(id = "saved_dest", address = dest.address,
                        latitude = dest.lat, longitude = dest.lng))
                }
                val polyline = withContext(Dispatchers.IO) { RouteManager.calculateFullRoute(routeStops) }
                if (polyline.isEmpty()) return
                databaseManager.saveRoutePolyline(localId, polyline)
                update { copy(routePolyline = polyline) }
                return
            }

            val newStops = ArrayList<StopData>()
            // Stop fields are read from the server's column names. A missing Sequence falls back
            // to the stop's index, so the third stop without one gets "2". An empty id is stored
            // as null.
            for (i in 0 until stopsArray.length()) {
                val item = stopsArray.getJSONObject(i)
                val id = item.optString("id")
                newStops.add(
                    StopData(
                        id = id.takeIf { it.isNotEmpty() },
                        address = item.optString("Destination Address", ""),
                        latitude = item.optDouble("Latitude", 0.0),
                        longitude = item.optDouble("Longitude", 0.0),
                        sequence = item.optString("Sequence", i.toString()),
                        zipcode = item.optString("Zipcode", ""),
                        complement = item.optString("Complemento", ""),
                        neighborhood = item.optString("Bairro", "")
                    )
                )
            }
            // An empty stop list creates nothing, and the start and destination are not saved
            // either.
            if (newStops.isEmpty()) return

            val startObj = if (json.has("start") && !json.isNull("start")) json.getJSONObject("start") else null
            startObj?.let { start ->
                val lat = start.optDouble("lat", 0.0)
                val lng = start.optDouble("lng", 0.0)
                // A start or destination whose latitude is 0.0 counts as absent. The destination
                // also needs an address, and it is saved with an empty label.
                if (lat != 0.0) {
                    withContext(Dispatchers.IO) { databaseManager.saveStartLocation(lat, lng) }
                }
            }

            val destObj = if (json.has("destination") && !json.isNull("destination")) json.getJSONObject("destination") else null
            destObj?.let { destination ->
                val lat = destination.optDouble("lat", 0.0)
                val lng = destination.optDouble("lng", 0.0)
                val address = destination.optString("address", "")
                if (lat != 0.0 && address.isNotEmpty()) {
                    withContext(Dispatchers.IO) { databaseManager.saveDestination("", address, lat, lng) }
                }
            }

            val localRouteId = withContext(Dispatchers.IO) {
                databaseManager.createRouteFromServer(routeName, newStops, serverRouteId)
            }
            // An empty id from createRouteFromServer means no local route was created.
            if (localRouteId.isEmpty()) {
                println("❌ Falha ao criar rota local")
                return
            }
            println("✅ Rota sincronizada do servidor: $localRouteId com ${newStops.size} paradas")

            val routeWithStops: RouteWithStops = databaseManager.loadStopsForRoute(localRouteId) ?: return
            update {
                copy(
                    currentRouteId = localRouteId,
                    currentRouteName = routeWithStops.name,
                    allStops = routeWithStops.stops,
                    displayedStops = routeWithStops.stops
                )
            }
            update { copy(markersReady = true) }
            routeWithStops.stops.firstOrNull()?.let { first ->
                _cameraCommand.emit(CameraCommand.JumpTo(
                    target = LatLng(first.latitude, first.longitude),
                    zoom = 13f
                ))
            }

            if (!_state.value.showRouteLine) return

            val startLoc = withContext(Dispatchers.IO) { databaseManager.loadStartLocation() }
            val dest: UserDestination? = withContext(Dispatchers.IO) { databaseManager.getDestination() }
            val routeStops = buildList {
                if (startLoc != null) add(Stop(id = "gps_start", address = "Partida",
                    latitude = startLoc.first, longitude = startLoc.second))
                addAll(routeWithStops.stops)
                if (dest != null) add(Stop(id = "saved_dest", address = dest.address,
                    latitude = dest.lat, longitude = dest.lng))
            }
            val polyline = withContext(Dispatchers.IO) { RouteManager.calculateFullRoute(routeStops) }
            if (polyline.isEmpty()) return
            databaseManager.saveRoutePolyline(localRouteId, polyline)
            update { copy(routePolyline = polyline) }
            println("✅ Polyline calculada após sync: ${polyline.size} pontos")
        } catch (e: Exception) {
            println("⚠️ Erro ao sincronizar rota do servidor: [${e.javaClass.simpleName}] ${e.message}")
            e.printStackTrace()
        }
    }

    suspend fun syncWithServer() {
        // Pulls the current route's stops. It returns at once while a push is running or while
        // another pull holds the lock, without waiting. The push flag is checked again inside the
        // lock, because a push can start between the first check and taking the lock. On any
        // failure, state is left as it was.
        println("🔍 syncWithServer chamado — isSyncing=$isSyncingToServer locked=${syncMutex.isLocked}")
        if (isSyncingToServer) {
            println("⏭ syncWithServer ignorado — enviando")
            return
        }
        if (syncMutex.isLocked) {
            println("⏭ syncWithServer ignorado — já sincronizando")
            return
        }
        syncMutex.withLock {
            if (isSyncingToServer) return@withLock
            try {
                val routeId = _state.value.currentRouteId
                if (routeId.isEmpty()) return@withLock
                val serverId = databaseManager.getServerRouteId(routeId) ?: return@withLock
                val token = tokenManager.getTokenNow() ?: return@withLock

                val request = Request.Builder()
                    .url("https://routes-api.example/api/routes/$serverId/updates")
                    .get()
                    .addHeader("Authorization", "Bearer $token")
                    .build()
                // The client has no read limit (the optimizer, the stream); a pull gives up after
                // 30 s, so a server that stops answering does not hold the lock for good.
                val response = optimizerClient.newCall(request).apply { timeout().timeout(30, TimeUnit.SECONDS) }.execute()
                if (!response.isSuccessful) {
                    response.close()
                    return@withLock
                }
                val responseBody = response.body?.string()
                if (responseBody == null) {
                    response.close()
                    return@withLock
                }
                response.close()

                val json = JSONObject(responseBody)
                val stopsArray = json.getJSONArray("stops")
                val serverStops = ArrayList<Stop>()
                // Uma parada já entregue/pulada localmente não volta para "pending"
                val localById = _state.value.allStops.associateBy { it.id }
                for (i in 0 until stopsArray.length()) {
                    val item = stopsArray.getJSONObject(i)
                    val id = item.optString("id")
                    val serverStopId = item.optString("stop_id", "")
                    // optimized_order is null both when the key is missing and when it holds JSON
                    // null.
                    val optimizedOrder = if (item.has("optimized_order") && !item.isNull("optimized_order")) {
                        item.getInt("optimized_order")
                    } else null
                    val address = item.optString("Destination Address", "")
                    val lat = item.optDouble("Latitude", 0.0)
                    val lng = item.optDouble("Longitude", 0.0)
                    val complement = item.optString("Complemento", "")
                    val neighborhood = item.optString("Bairro", "")
                    val zipcode = item.optString("Zipcode", "")
                    val sequence = item.optString("Sequence", "")
                    // delivered wins over skipped when the server marks both.
                    val serverStatus = when {
                        item.optBoolean("delivered", false) -> "delivered"
                        item.optBoolean("skipped", false) -> "skipped"
                        else -> "pending"
                    }
                    val localStatus = localById[item.optString("id")]?.status ?: "pending"
                    // Server statuses other than pending always win, and a pending server status
                    // keeps the local one. Examples: local delivered, server pending → delivered;
                    // local pending, server skipped → skipped; local skipped, server delivered →
                    // delivered.
                    val status = if (serverStatus != "pending" || localStatus == "pending") serverStatus else localStatus
                    val isCommerce = item.optBoolean("is_commerce", false)
                    // The arguments are positional, so their order must follow the parameter order
                    // of Stop's constructor.
                    serverStops.add(
                        Stop(
                            id, serverStopId, optimizedOrder, address, complement, neighborhood,
                            zipcode, sequence, status, isCommerce, lat, lng
                        )
                    )
                }
                // An empty server list never clears the local stops.
                if (serverStops.isEmpty()) return@withLock

                databaseManager.updateStopsFromServer(routeId, serverStops)
                // Both lists take the server's stops in the server's order; the selection and
                // other fields stay as they were.
                update { copy(allStops = serverStops, displayedStops = serverStops) }

                // A polyline sent by the server replaces the current one and is saved. Without
                // one, the current line stays.
                val polylineArray = json.optJSONArray("polyline")
                if (polylineArray != null && polylineArray.length() > 0) {
                    val polyline = (0 until polylineArray.length()).map { i ->
                        val point = polylineArray.getJSONObject(i)
                        LatLng(point.getDouble("lat"), point.getDouble("lng"))
                    }
                    databaseManager.saveRoutePolyline(_state.value.currentRouteId, polyline)
                    update { copy(routePolyline = polyline) }
                    println("✅ Polyline recebida do servidor: ${polyline.size} pontos")
                }
                println("✅ Sync completo: ${serverStops.size} paradas")
            } catch (e: Exception) {
                println("⚠️ syncWithServer erro: ${e.message}")
            }
        }
    }

}
