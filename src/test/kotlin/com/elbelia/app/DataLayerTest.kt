/*
 * Checks DatabaseManager directly on Robolectric's SQLite: which route counts as active, how stops
 * keep their ids and positions, where the polyline is stored, how destinations are ordered, what
 * the saved-routes list holds, and how a version-10 file is upgraded. Each test builds its own
 * DatabaseManager from the application context and uses runBlocking where the calls suspend.
 * Routes are seeded from RouteHarness.SAMPLE, so the expected addresses come from that list
 * instead of being written out. The upgrade test writes the old database file by hand before the
 * manager first opens it.
 */
package com.elbelia.app

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import com.elbelia.app.database.DatabaseManager
import com.elbelia.app.database.GetOrCreateRouteResult
import com.elbelia.app.database.StopData
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 5: the rules the route jobs rest on, straight on DatabaseManager under Robolectric's SQLite. */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    /**
     * Application context that every test hands to DatabaseManager; the upgrade test also uses it
     * to find the database file's path.
     */
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Rows that seed routes; take(1) and take(2) give shorter routes that start with the same
     * stops, so expected orders can be built from sample's addresses.
     */
    private val sample = RouteHarness.SAMPLE

    @Test
    fun activeRouteIsCreatedOnceThenFoundAndANewerRouteTakesOver(): Unit = runBlocking {
        val db = DatabaseManager(app)
        val created = db.getOrCreateActiveRoute()
        // On an empty store the first call must report Created; the next line's second call must
        // return Existing with the same id.
        assertTrue("first start creates the active route: $created", created is GetOrCreateRouteResult.Created)
        val id = (created as GetOrCreateRouteResult.Created).routeId
        assertEquals(GetOrCreateRouteResult.Existing(id), db.getOrCreateActiveRoute())
        // Exactly one saved route, so the second getOrCreateActiveRoute found the first route
        // instead of adding another.
        assertEquals(1, db.getSavedRoutes().size)
        // a spreadsheet imported right after the first start is the route the main screen opens
        val imported = db.createNewRoute("Importada", sample, "#007BFF")
        // createNewRoute returns the new route's id, and the active route is now that newer route,
        // not the one created first.
        assertEquals(GetOrCreateRouteResult.Existing(imported), db.getOrCreateActiveRoute())
    }

    @Test
    fun stopsAddedWithAnIdOrWithoutOneAreUpdatedAndDeletedByThatId(): Unit = runBlocking {
        val db = DatabaseManager(app)
        val route = db.createNewRoute("R", sample.take(2), "#007BFF")
        // position = 1 puts the stop after the first seeded stop, which gives the expected order
        // sample[0], Rua Nova, sample[1].
        db.addStopToRoute(route, "Rua Nova, 10", -23.41, -51.93, position = 1, id = "ui-1")
        // addNewStop appends to the end, so the two addNewStop stops close the list in call order.
        db.addNewStop(route, StopData(id = "ui-2", address = "Rua Pioneiro, 77", latitude = -23.415, longitude = -51.932))
        // Added with no id: the stored stop must still get one, which the checks below read back
        // from index 4.
        db.addNewStop(route, StopData(address = "Rua Sem Id, 5", latitude = -23.416, longitude = -51.933))
        val stops = db.getStops(route)
        assertEquals(listOf(sample[0].address, "Rua Nova, 10", sample[1].address, "Rua Pioneiro, 77", "Rua Sem Id, 5"), stops.map { it.address })
        assertEquals("ui-1", stops[1].id)
        assertEquals("ui-2", stops[3].id)
        val noId = stops[4].id
        // Five distinct ids across five stops, so the generated id is non-empty and clashes with
        // no given or seeded id.
        assertTrue(noId.isNotEmpty() && stops.map { it.id }.toSet().size == 5)

        // The update and delete calls return the number of rows they touched, and 1 means the id
        // matched exactly one stop; a UI-given id and a generated one must both work.
        assertEquals(1, db.markAsDelivered("ui-1"))
        // This also replaces the address, which the check on ui-2 reads back.
        db.updateStopLocation("ui-2", -23.4151, -51.9321, "Rua Pioneiro, 79")
        assertEquals(1, db.updateStopSequence(noId, "7"))
        val after = db.getStops(route).associateBy { it.id }
        assertEquals("delivered", after.getValue("ui-1").status)
        assertEquals("Rua Pioneiro, 79", after.getValue("ui-2").address)
        assertEquals("7", after.getValue(noId).sequence)
        assertEquals(1, db.deleteStop("ui-1"))
        assertEquals(1, db.deleteStop(noId))
        // Only the two deleted stops are gone, and the others keep their order; ui-2 appears under
        // its new address.
        assertEquals(listOf(sample[0].address, sample[1].address, "Rua Pioneiro, 79"), db.getStops(route).map { it.address })
    }

    @Test
    fun stopAddedAtAPositionOfAReorderedRouteKeepsThatPosition(): Unit = runBlocking {
        val db = DatabaseManager(app)
        val route = db.createNewRoute("R", sample, "#007BFF")
        // Writing the reversed list back through updateStopsOptimizedOrder makes the stored
        // display order the reverse of the insertion order.
        val reversed = db.getStops(route).reversed()
        db.updateStopsOptimizedOrder(reversed)
        // the UI inserts between the 3rd and the 4th stop it shows (addStopFromSearch's position)
        db.addStopToRoute(route, "Rua Nova, 10", -23.41, -51.93, position = 3, id = "ui-1")
        // Insert at index 3 of the reversed order: with a four-stop sample A,B,C,D, the reversed
        // order D,C,B,A becomes D,C,B,Rua Nova,A.
        val expected = reversed.map { it.address }.toMutableList().apply { add(3, "Rua Nova, 10") }
        assertEquals(expected, db.getStops(route).map { it.address })
        // loadStopsForRoute must give the same order as getStops, so both readers follow the
        // optimized order.
        assertEquals(expected, db.loadStopsForRoute(route)!!.stops.map { it.address })
    }

    @Test
    fun polylineIsWrittenAndReadInOnePlaceAndClearedByAReorder(): Unit = runBlocking {
        val db = DatabaseManager(app)
        val route = db.createNewRoute("R", sample, "#007BFF")
        // A second route, so a line saved on one route cannot show up when another route's line is
        // read.
        val other = db.createNewRoute("Outra", sample.take(1), "#007BFF")
        // A route with no saved line reads back as an empty list.
        assertTrue(db.loadRoutePolyline(route).isEmpty())
        val line = listOf(LatLng(-23.421, -51.9331), LatLng(-23.418, -51.94), LatLng(-23.405, -51.935))
        db.saveRoutePolyline(route, line)
        assertEquals(line, db.loadRoutePolyline(route))
        val withStops = db.loadStopsForRoute(route)!!
        assertEquals(sample.map { it.address }, withStops.stops.map { it.address })
        // The raw polylineData is the same from loadStopsForRoute and from getSavedRoutes, so both
        // read the one stored value.
        assertEquals(withStops.route.polylineData, db.getSavedRoutes().first { it.id == route }.polylineData)
        assertTrue(db.loadRoutePolyline(other).isEmpty())
        // a reorder stores no line: the old one must not be read back over the new order
        db.updateRouteOptimization(route, true, null)
        assertTrue(db.loadRoutePolyline(route).isEmpty())
    }

    @Test
    fun destinationSavedNewestFirstDeletedByIdAndCleared() {
        val db = DatabaseManager(app)
        assertNull(db.getDestination())
        assertTrue(db.saveDestination("Casa", "Rua A, 1", -23.40, -51.90))
        // The short sleep keeps the two saves from sharing a time value, so "newest" has a strict
        // order.
        Thread.sleep(3)
        assertTrue(db.saveDestination("Depósito", "Rua B, 2", -23.43, -51.95))
        val newest = db.getDestination()!!
        assertEquals("Depósito" to -23.43, newest.label to newest.lat)
        // Deleting the newest by its id makes the older one the result again; clearDestination
        // then leaves nothing.
        db.deleteDestination(newest.id)
        assertEquals("Casa", db.getDestination()?.label)
        db.clearDestination()
        assertNull(db.getDestination())
    }

    @Test
    fun savedRoutesListActiveRoutesNewestFirstWithTheirStopCounts(): Unit = runBlocking {
        val db = DatabaseManager(app)
        val morning = db.createNewRoute("Manhã", sample.take(2), "#007BFF")
        // Sleeps between creations give each route a distinct time, so the newest-first order is
        // strict.
        Thread.sleep(3)
        val empty = db.createNewRoute("Vazia", emptyList(), "#FF0000")
        Thread.sleep(3)
        val done = db.createNewRoute("Concluída", sample, "#007BFF")
        // A completed route must drop out of the saved list.
        db.markRouteAsCompleted(done)
        val saved = db.getSavedRoutes()
        // Expected [empty, morning]: newest first among active routes, with done left out.
        assertEquals(listOf(empty, morning), saved.map { it.id })
        // stopCount is counted per route and is 0 for the route created with no stops.
        assertEquals(listOf(0, 2), saved.map { it.stopCount })
        assertEquals("#FF0000", saved[0].color)
    }

    @Test
    fun upgradeFromVersion10KeepsRoutesAndGivesIdlessRowsAnId(): Unit = runBlocking {
        // the first commit's schema (version 10) with rows it saved without ids
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("delivery_routes.db").apply { parentFile!!.mkdirs() }, null).use { old ->
            old.execSQL("CREATE TABLE routes (id TEXT PRIMARY KEY, name TEXT NOT NULL, date TEXT NOT NULL, color TEXT NOT NULL, " +
                "status TEXT DEFAULT 'active', created_at TEXT DEFAULT CURRENT_TIMESTAMP, is_optimized INTEGER DEFAULT 0, " +
                "polyline_data TEXT, last_selected_stop_id TEXT, map_zoom REAL DEFAULT 15.0, server_route_id TEXT)")
            // stops.id is a TEXT primary key that the insert below leaves unset, and SQLite stores
            // NULL there; these are the idless rows the upgrade must fix.
            old.execSQL("CREATE TABLE stops (id TEXT PRIMARY KEY, route_id TEXT NOT NULL, stop_number INTEGER NOT NULL, stop_id TEXT, " +
                "sequence TEXT, zipcode TEXT, address TEXT, complement TEXT, neighborhood TEXT, latitude REAL NOT NULL, " +
                "longitude REAL NOT NULL, status TEXT DEFAULT 'pending', delivered_at TEXT, is_commerce INTEGER DEFAULT 0, " +
                "optimized_order INTEGER, color TEXT)")
            old.execSQL("CREATE TABLE user_destinations (id TEXT PRIMARY KEY, label TEXT NOT NULL, address TEXT NOT NULL, lat REAL NOT NULL, lng REAL NOT NULL)")
            old.execSQL("INSERT INTO routes (id, name, date, color, server_route_id) VALUES ('r1', 'Antiga', '1', '#007BFF', 'r1')")
            old.execSQL("INSERT INTO stops (route_id, stop_number, address, latitude, longitude) VALUES ('r1', 1, 'Avenida Brasil, 1000', -23.421, -51.9331)")
            // Same for destinations: no id is given, so the row has none until the upgrade.
            old.execSQL("INSERT INTO user_destinations (label, address, lat, lng) VALUES ('Casa', 'Rua A, 1', -23.4, -51.9)")
            // Marks the file's user_version as 10 so the manager's first open sees an old schema
            // and upgrades it.
            old.version = 10
        }
        val db = DatabaseManager(app)
        // The old route survives the upgrade under its old id and name.
        assertEquals("Antiga", db.loadStopsForRoute("r1")!!.name)
        val stop = db.getStops("r1").single()
        // The idless stop now has an id, and the next two calls each touch exactly one row through
        // it.
        assertTrue(stop.id.isNotEmpty())
        assertEquals(1, db.markAsDelivered(stop.id))
        assertEquals(1, db.saveStartEndPoints("r1", stop.id, null))
        val dest = db.getDestination()!!
        // The old destination can now be deleted by the id the upgrade gave it.
        db.deleteDestination(dest.id)
        assertNull(db.getDestination())
        // Reads the table names from sqlite_master, one per cursor row, until moveToNext fails.
        val tables = db.database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toSet()
        }
        // Tables the upgrade must add next to the three old ones; the list is printed if the check
        // fails.
        assertTrue(tables.toString(), tables.containsAll(listOf("pin_corrections", "address_annotations", "start_location", "daily_km")))
    }
}
