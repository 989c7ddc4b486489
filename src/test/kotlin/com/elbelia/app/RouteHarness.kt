package com.elbelia.app

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.elbelia.app.database.DatabaseManager
import com.elbelia.app.database.StopData
import com.elbelia.app.ui.viewmodels.MapState
import com.elbelia.app.ui.viewmodels.RealMapViewModel
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/** A local route of [stops] (Maringá addresses) opened in the map's view model, as the main screen opens it. */
class RouteHarness(val stops: List<StopData> = SAMPLE) {
    val app: Application = ApplicationProvider.getApplicationContext()
    val db = DatabaseManager(app)
    val routeId = runBlocking { db.createNewRoute("Rota teste", stops, "#007BFF") }
    val vm = RealMapViewModel(app).also { it.loadInitialRoute() }
    val state: MapState get() = vm.state.value

    // the opening's own selection is in too, so it can't land over a stop that a test selects
    init { await { it.markersReady && it.currentRouteId == routeId && it.displayedStops.size == stops.size && it.selectedStop != null } }

    /** Runs the main looper and background work until [cond] holds. */
    fun await(cond: (MapState) -> Boolean): MapState = RouteHarnessAwait(vm, cond)

    fun select(index: Int) = state.displayedStops[index].also { vm.selectStop(it) }

    fun stored() = runBlocking { db.getStops(routeId) }

    companion object {
        val SAMPLE = listOf(
            StopData(address = "Avenida Brasil, 1000", latitude = -23.4210, longitude = -51.9331, sequence = "1"),
            StopData(address = "Rua Santos Dumont, 500", latitude = -23.4180, longitude = -51.9400, sequence = "2"),
            StopData(address = "Avenida Colombo, 3000", latitude = -23.4050, longitude = -51.9350, sequence = "3"),
            StopData(address = "Rua Neo Alves Martins, 200", latitude = -23.4230, longitude = -51.9360, sequence = "4"),
        )
    }
}

/** Runs the main looper and background work until [cond] holds for [vm]'s state. */
fun RouteHarnessAwait(vm: RealMapViewModel, cond: (MapState) -> Boolean, timeoutMs: Long = 15_000): MapState {
    val end = System.currentTimeMillis() + timeoutMs
    while (!cond(vm.state.value)) {
        check(System.currentTimeMillis() < end) { "state never matched; stops: ${vm.state.value.displayedStops.map { it.address to it.status }}" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    return vm.state.value
}
