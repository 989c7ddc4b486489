/*
 * Tests run under Robolectric and drive the map view model against the local database and the
 * routes API. The first test lists, opens and renames saved routes. The second exports the current
 * route to an xlsx workbook and reads it back with Apache POI. The third covers server sync: a
 * route saved on the server is pulled on first load, a local edit is pushed, and a remote edit is
 * pulled. Asynchronous work is waited on by polling state against a deadline while idling the main
 * looper.
 */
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
        // The assert below expects exactly the harness route "Rota teste" and this one, built from
        // the first two sample stops; the returned id is used to open and rename it.
        val other = r.db.createNewRoute("Rota da tarde", RouteHarness.SAMPLE.take(2), "#FF0000")
        r.vm.loadSavedRoutesList()
        // Both conditions are awaited because the list loads asynchronously, and the sheet flag
        // alone could be seen before the list is filled.
        val listed = r.await { it.showSavedRoutesSheet && it.savedRoutesList.size == 2 }.savedRoutesList
        assertEquals(setOf("Rota teste", "Rota da tarde"), listed.map { (it as Route).name }.toSet())
        r.vm.loadSavedRoute(other)
        r.await { it.currentRouteId == other && it.displayedStops.size == 2 }
        // Renaming goes through the save-route dialog: this primes it with the route id and
        // current name, and confirmSaveRoute then applies the new name, checked both in state and
        // in storage.
        r.vm.showRenameRouteDialog(other, "Rota da tarde")
        r.vm.confirmSaveRoute("Zona norte")
        r.await { !it.showSaveRouteDialog && it.currentRouteName == "Zona norte" }
        assertEquals("Zona norte", r.db.getSavedRoutes().first { it.id == other }.name)
    }

    @Test
    fun exportWritesTheRouteAsXlsxListedWithTheRouteFiles(): Unit = runBlocking {
        val r = RouteHarness()
        // After the route is reversed, the expected export order is SAMPLE reversed, so the check
        // proves the export follows the current route order.
        r.vm.handleReverseRoute()
        assertTrue(r.vm.exportToXlsx(r.app))
        // A separate HomeViewModel lists the files, so a pass shows the export landed where the
        // home screen looks; single() also requires exactly one file.
        val home = com.elbelia.app.ui.viewmodels.HomeViewModel()
        home.listRouteFiles()
        val end = System.currentTimeMillis() + 10_000
        // Polls for up to 10 s, idling the main looper so posted work can finish.
        while (home.uiState.value.routeFiles.isEmpty()) {
            check(System.currentTimeMillis() < end) { "export not listed" }
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(20)
        }
        val file = home.uiState.value.routeFiles.single()
        org.apache.poi.xssf.usermodel.XSSFWorkbook(java.io.File(file.path)).use { book ->
            val sheet = book.getSheetAt(0)
            // Columns are located by header text, so the test does not depend on column order.
            val header = sheet.getRow(0).map { it.stringCellValue }
            val address = header.indexOf("Destination Address")
            // Rows 1..lastRowNum skip the header; lastRowNum is zero-based, so with N stops it
            // equals N.
            val rows = (1..sheet.lastRowNum).map { sheet.getRow(it) }
            assertEquals(RouteHarness.SAMPLE.map { it.address }.reversed(), rows.map { it.getCell(address).stringCellValue })
            // DataFormatter gives the cell's displayed text whether it is stored as a number or a
            // string; the first data row holds the last sample stop after reversal.
            val text = org.apache.poi.ss.usermodel.DataFormatter()
            assertEquals(RouteHarness.SAMPLE.last().latitude, text.formatCellValue(rows.first().getCell(header.indexOf("Latitude"))).toDouble(), 1e-9)
        }
    }

    @Test
    fun serverRouteIsPulledAndEditsArePushed(): Unit = runBlocking {
        val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>()
        // Registers, marks paid and signs in, so the token is available to both the view model and
        // routesApi.
        StandIn.paidSession(app)
        val rows = JSONArray(RouteHarness.SAMPLE.take(3).mapIndexed { i, s ->
            JSONObject(mapOf("Sequence" to i + 1, "Destination Address" to s.address, "Latitude" to s.latitude, "Longitude" to s.longitude))
        })
        // The server builds and saves a route from three addresses with 1-based Sequence values;
        // its route_id addresses later calls.
        val serverId = StandIn.routesApi(app, "POST", "/api/routes/process_and_save",
            JSONObject(mapOf("addresses" to rows, "country" to "Brasil", "state" to "PR", "city" to "Maringá"))).getString("route_id")
        // a fresh install opens the account's active route from the server
        val vm = com.elbelia.app.ui.viewmodels.RealMapViewModel(app).also { it.loadInitialRoute() }
        // No RouteHarness exists here, so the await helper is wrapped around the freshly built
        // view model.
        val h = object { fun await(c: (com.elbelia.app.ui.viewmodels.MapState) -> Boolean) = RouteHarnessAwait(vm, c) }
        val stop = h.await { it.displayedStops.size == 3 }.displayedStops[0]
        vm.selectStop(stop)
        vm.handleMarkAsDelivered()
        // the edit reaches the server
        val end = System.currentTimeMillis() + 15_000
        // Each call is a fresh GET, so the loop condition re-reads the server every 200 ms for up
        // to 15 s.
        fun serverStops() = StandIn.routesApi(app, "GET", "/api/routes/$serverId/updates").getJSONArray("stops")
        while ((0 until serverStops().length()).none { serverStops().getJSONObject(it).optBoolean("delivered") }) {
            check(System.currentTimeMillis() < end) { "push never arrived" }; Thread.sleep(200)
        }
        // another device skips a stop; the next pull brings it here
        val pushed = serverStops()
        // The whole pushed list is sent back with only the third stop flipped, keeping the
        // delivered flag the device pushed.
        val skippedId = pushed.getJSONObject(2).getString("id")
        pushed.getJSONObject(2).put("skipped", true)
        StandIn.routesApi(app, "PUT", "/api/routes/$serverId/stops", JSONObject(mapOf("stops" to pushed)))
        vm.syncWithServer()
        // The pulled skip must appear, and the local delivery must survive the pull.
        assertTrue(h.await { s -> s.displayedStops.any { it.id == skippedId && it.status == "skipped" } }.displayedStops.any { it.status == "delivered" })
    }
}
