/*
 * Tests the map view model's ordering actions on a local route through RouteHarness, and on a
 * route processed by the StandIn server. Each local test changes the order and then waits until
 * both the displayed stops and the stored stops match. The wait is needed because the database
 * write can land after the state change. The server tests create a three-stop route with
 * serverRoute and open it in a fresh RealMapViewModel with polling stopped. They then call
 * syncWithServer by hand, so the order of push, pull and restore stays under the test's control.
 */
package com.elbelia.app

import androidx.test.core.app.ApplicationProvider
import com.elbelia.app.ui.viewmodels.RealMapViewModel
import com.elbelia.app.utils.TokenManager
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J17-J21: ordering the route, locally and on the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class RouteOrderTest {
    /**
     * Returns the displayed stops' addresses, not their ids, in display order.
     */
    private fun ids(r: RouteHarness) = r.state.displayedStops.map { it.address }

    @Test
    fun optimizeLocallyKeepsEveryStop(): Unit = runBlocking {
        val r = RouteHarness(RouteHarness.SAMPLE.map { it.copy(sequence = null) })
        r.vm.handleOptimizeRoute()
        // nearest neighbour from the first stop
        val expected = listOf("Avenida Brasil, 1000", "Rua Neo Alves Martins, 200", "Rua Santos Dumont, 500", "Avenida Colombo, 3000")
        r.await { it.displayedStops.map { s -> s.address } == expected }
        // The state changes first; this second wait covers the database write landing afterwards.
        r.await { r.stored().map { s -> s.address } == expected }
    }

    @Test
    fun organizeKeepsAStopAddedWithoutSequenceBeforeTheNumberedOnes(): Unit = runBlocking {
        // a stop added by hand has an empty sequence; here it sits before the numbered ones
        val r = RouteHarness(RouteHarness.SAMPLE.mapIndexed { i, s -> if (i == 0) s.copy(sequence = null) else s })
        r.vm.organizeNewRoute()
        // Only the set of stops is compared, not where the unnumbered stop ends up; the stored
        // order must equal the displayed one.
        assertEquals(RouteHarness.SAMPLE.map { it.address }.sorted(), ids(r).sorted())
        assertEquals(ids(r), r.stored().map { it.address })
    }

    @Test
    fun optimizeOnServerWithStartAndEndPoints(): Unit = runBlocking {
        StandIn.paidSession(ApplicationProvider.getApplicationContext())
        val r = RouteHarness()
        // The last displayed stop becomes the start and the first becomes the end, so passing
        // requires both ends to move.
        val first = r.state.displayedStops[3].id
        val last = r.state.displayedStops[0].id
        // the stand-in's own answer for the same stops, start and end
        val answer = StandIn.routesApi(r.app, "POST", "/api/optimize-route", JSONObject(mapOf(
            "stops" to JSONArray(r.state.displayedStops.map { JSONObject(mapOf("id" to it.id, "address" to it.address, "latitude" to it.latitude, "longitude" to it.longitude)) }),
            "start_point" to JSONObject(mapOf("id" to first)), "end_point" to JSONObject(mapOf("id" to last)))))
            .getJSONArray("optimized_ids").let { a -> (0 until a.length()).map { a.getString(it) } }
        r.vm.setStartPointId(first)
        r.vm.setEndPointId(last)
        r.vm.handleOptimizeWithStartEnd()
        // Loading must also have ended, so the whole answer has been applied before the ends and
        // the full order are compared.
        val s = r.await { it.displayedStops.first().id == first && !it.isLoading }
        assertEquals(first, s.displayedStops.first().id)
        assertEquals(last, s.displayedStops.last().id)
        assertEquals(answer, s.displayedStops.map { it.id })
        assertEquals(answer, r.stored().map { it.id })
    }

    @Test
    fun failedServerOptimizationLeavesTheOrderAndLetsALaterPullRun(): Unit = runBlocking {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val email = StandIn.paidSession(app)
        val serverId = serverRoute(app)
        // With polling stopped, only the explicit syncWithServer calls below pull from the server.
        val vm = RealMapViewModel(app).also { it.loadInitialRoute(); it.stopPolling() }
        val order = RouteHarnessAwait(vm, { it.displayedStops.size == 3 }).displayedStops.map { it.id }
        // no session now: the stand-in refuses the optimization
        TokenManager(app).clearTokenOnly()
        vm.setStartPointId(order[2])
        vm.handleOptimizeWithStartEnd()
        assertEquals(order, vm.state.value.displayedStops.map { it.id })
        assertFalse(vm.state.value.isLoading)
        // signed in again, another device skips a stop: the next pull must bring it
        StandIn.signIn(app, email)
        // The stops are read back from the server, and the second one is marked skipped and
        // written back, as another device would do.
        val stops = StandIn.routesApi(app, "GET", "/api/routes/$serverId/updates").getJSONArray("stops")
        stops.getJSONObject(1).put("skipped", true)
        StandIn.routesApi(app, "PUT", "/api/routes/$serverId/stops", JSONObject(mapOf("stops" to stops)))
        val end = System.currentTimeMillis() + 15_000
        // Keeps pulling until that stop shows skipped; the deadline fails the test if the failed
        // optimization left no pull able to run.
        while (vm.state.value.displayedStops.first { it.id == order[1] }.status != "skipped") {
            check(System.currentTimeMillis() < end) { "no pull ran after the failed optimization" }
            vm.syncWithServer(); Thread.sleep(100)
        }
    }

    @Test
    fun reverseTwiceGivesTheOriginalOrder(): Unit = runBlocking {
        val r = RouteHarness()
        val original = ids(r)
        r.vm.handleReverseRoute()
        // The first reverse's stored order is awaited, so the second reverse starts from the
        // persisted reversed route.
        r.await { r.stored().map { s -> s.address } == original.reversed() }
        r.vm.handleReverseRoute()
        // The displayed order flips back at once; the database write is awaited separately below.
        assertEquals(original, ids(r))
        r.await { r.stored().map { s -> s.address } == original }
    }

    @Test
    fun restoreAfterOptimizeGivesTheStoredOriginalOrder(): Unit = runBlocking {
        val r = RouteHarness(RouteHarness.SAMPLE.map { it.copy(sequence = null) })
        val original = ids(r)
        r.vm.handleOptimizeRoute()
        // The wait requires both a changed order and a stored order that has caught up, so restore
        // runs after the optimize write.
        r.await { it.displayedStops.map { s -> s.address } != original && r.stored().map { s -> s.address } == ids(r) }
        r.vm.handleRestoreOriginalOrder()
        r.await { it.displayedStops.map { x -> x.address } == original }
        assertEquals(original, r.stored().map { it.address })
        // Restoring also clears the route's optimized flag in the database.
        assertFalse(r.db.loadStopsForRoute(r.routeId)!!.route.isOptimized)
    }

    @Test
    fun restoreAfterAReorderWasPulledBackStillGivesTheOriginalOrder(): Unit = runBlocking {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        StandIn.paidSession(app)
        val serverId = serverRoute(app)
        val vm = RealMapViewModel(app).also { it.loadInitialRoute(); it.stopPolling() }
        // the opening pull has landed (pulled stops carry the server's optimized_order): no pull is in flight
        val original = RouteHarnessAwait(vm, { it.displayedStops.size == 3 && it.displayedStops.all { s -> s.optimized_order != null } })
            .displayedStops.map { it.id }
        vm.handleReverseRoute()
        // the push reaches the stand-in, then the regular pull brings the route back
        fun serverOrder() = StandIn.routesApi(app, "GET", "/api/routes/$serverId/updates").getJSONArray("stops")
            .let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("id") } }
        val end = System.currentTimeMillis() + 15_000
        // Loops until the server holds the reversed order and the view model has stopped syncing,
        // running the main looper in between.
        while (serverOrder() != original.reversed() || vm.isSyncingToServer) {
            check(System.currentTimeMillis() < end) { "push never arrived" }
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(100)
        }
        // A pull brings the reversed order back from the server first; restore must still return
        // the order that was loaded at the start.
        vm.syncWithServer()
        vm.handleRestoreOriginalOrder()
        assertEquals(original, vm.state.value.displayedStops.map { it.id })
    }

    /** A 3-stop route processed by the stand-in for the signed-in account (its active route); its server id. */
    private fun serverRoute(app: android.app.Application): String {
        // Rows use the Sequence, Destination Address, Latitude and Longitude columns, numbered 1
        // to 3; the answer's route_id is the new server route's id.
        val rows = JSONArray(RouteHarness.SAMPLE.take(3).mapIndexed { i, s ->
            JSONObject(mapOf("Sequence" to i + 1, "Destination Address" to s.address, "Latitude" to s.latitude, "Longitude" to s.longitude))
        })
        return StandIn.routesApi(app, "POST", "/api/routes/process_and_save",
            JSONObject(mapOf("addresses" to rows, "country" to "Brasil", "state" to "PR", "city" to "Maringá"))).getString("route_id")
    }

    @Test
    fun reverseThenRestoreOriginalOrder(): Unit = runBlocking {
        val r = RouteHarness()
        val original = ids(r)
        r.vm.handleReverseRoute()
        // Reversing updates the displayed order synchronously, so it is asserted without waiting.
        assertEquals(original.reversed(), ids(r))
        r.await { r.stored().map { s -> s.address } == original.reversed() } // the reverse's own write has landed
        r.vm.handleRestoreOriginalOrder()
        r.await { it.displayedStops.map { s -> s.address } == original }
        assertEquals(original, r.stored().map { it.address })
    }

    @Test
    fun routeLineShownAndHidden(): Unit = runBlocking {
        val r = RouteHarness()
        r.vm.setShowRouteLine(true)
        // Showing the line waits for a full polyline of at least four points.
        r.await { it.showRouteLine && it.fullRoutePolyline.size >= 4 }
        r.vm.setShowRouteLine(false)
        // Hiding is checked only on the flag, and the stored stops must remain afterwards.
        assertFalse(r.await { !it.showRouteLine }.showRouteLine)
        assertTrue(r.stored().isNotEmpty())
    }
}
