package com.elbelia.app

import com.elbelia.app.database.Route
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J25 saved routes and J27 sync with the server, through the map's view model. */
@RunWith(RobolectricTestRunner::class)
class SavedRoutesTest {

    @Test
    fun listOpenAndRenameSavedRoutes(): Unit = runBlocking {
        val r = RouteHarness()
        val other = r.db.createNewRoute("Rota da tarde", RouteHarness.SAMPLE.take(2), "#FF0000")
        r.vm.loadSavedRoutesList()
        val listed = r.await { it.showSavedRoutesSheet && it.savedRoutesList.size == 2 }.savedRoutesList
        assertEquals(setOf("Rota teste", "Rota da tarde"), listed.map { (it as Route).name }.toSet())
        r.vm.loadSavedRoute(other)
        r.await { it.currentRouteId == other && it.displayedStops.size == 2 }
        r.vm.showRenameRouteDialog(other, "Rota da tarde")
        r.vm.confirmSaveRoute("Zona norte")
        r.await { !it.showSaveRouteDialog && it.currentRouteName == "Zona norte" }
        assertEquals("Zona norte", r.db.getSavedRoutes().first { it.id == other }.name)
    }

    @Test
    fun serverRouteIsPulledAndEditsArePushed(): Unit = runBlocking {
        val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>()
        StandIn.paidSession(app)
        val rows = JSONArray(RouteHarness.SAMPLE.take(3).mapIndexed { i, s ->
            JSONObject(mapOf("Sequence" to i + 1, "Destination Address" to s.address, "Latitude" to s.latitude, "Longitude" to s.longitude))
        })
        val serverId = StandIn.routesApi(app, "POST", "/api/routes/process_and_save",
            JSONObject(mapOf("addresses" to rows, "country" to "Brasil", "state" to "PR", "city" to "Maringá"))).getString("route_id")
        // a fresh install opens the account's active route from the server
        val vm = com.elbelia.app.ui.viewmodels.RealMapViewModel(app).also { it.loadInitialRoute() }
        val h = object { fun await(c: (com.elbelia.app.ui.viewmodels.MapState) -> Boolean) = RouteHarnessAwait(vm, c) }
        val stop = h.await { it.displayedStops.size == 3 }.displayedStops[0]
        vm.selectStop(stop)
        vm.handleMarkAsDelivered()
        // the edit reaches the server
        val end = System.currentTimeMillis() + 15_000
        fun serverStops() = StandIn.routesApi(app, "GET", "/api/routes/$serverId/updates").getJSONArray("stops")
        while ((0 until serverStops().length()).none { serverStops().getJSONObject(it).optBoolean("delivered") }) {
            check(System.currentTimeMillis() < end) { "push never arrived" }; Thread.sleep(200)
        }
        // another device skips a stop; the next pull brings it here
        val pushed = serverStops()
        val skippedId = pushed.getJSONObject(2).getString("id")
        pushed.getJSONObject(2).put("skipped", true)
        StandIn.routesApi(app, "PUT", "/api/routes/$serverId/stops", JSONObject(mapOf("stops" to pushed)))
        vm.syncWithServer()
        assertTrue(h.await { s -> s.displayedStops.any { it.id == skippedId && it.status == "skipped" } }.displayedStops.any { it.status == "delivered" })
    }
}
