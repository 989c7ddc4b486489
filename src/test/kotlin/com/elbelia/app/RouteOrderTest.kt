package com.elbelia.app

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J17-J21: ordering the route, locally and on the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class RouteOrderTest {
    private fun ids(r: RouteHarness) = r.state.displayedStops.map { it.address }

    @Test
    fun optimizeLocallyKeepsEveryStop(): Unit = runBlocking {
        val r = RouteHarness(RouteHarness.SAMPLE.map { it.copy(sequence = null) })
        r.vm.handleOptimizeRoute()
        // nearest neighbour from the first stop
        val expected = listOf("Avenida Brasil, 1000", "Rua Neo Alves Martins, 200", "Rua Santos Dumont, 500", "Avenida Colombo, 3000")
        r.await { it.displayedStops.map { s -> s.address } == expected }
        r.await { r.stored().map { s -> s.address } == expected }
    }

    @Test
    fun optimizeOnServerWithStartAndEndPoints(): Unit = runBlocking {
        StandIn.paidSession(ApplicationProvider.getApplicationContext())
        val r = RouteHarness()
        val first = r.state.displayedStops[3].id
        val last = r.state.displayedStops[0].id
        r.vm.setStartPointId(first)
        r.vm.setEndPointId(last)
        r.vm.handleOptimizeWithStartEnd()
        val s = r.await { it.displayedStops.first().id == first && !it.isLoading }
        assertEquals(first, s.displayedStops.first().id)
        assertEquals(last, s.displayedStops.last().id)
    }

    @Test
    fun reverseThenRestoreOriginalOrder(): Unit = runBlocking {
        val r = RouteHarness()
        val original = ids(r)
        r.vm.handleReverseRoute()
        assertEquals(original.reversed(), ids(r))
        r.vm.handleRestoreOriginalOrder()
        r.await { it.displayedStops.map { s -> s.address } == original }
        assertEquals(original, r.stored().map { it.address })
    }

    @Test
    fun routeLineShownAndHidden(): Unit = runBlocking {
        val r = RouteHarness()
        r.vm.setShowRouteLine(true)
        r.await { it.showRouteLine && it.fullRoutePolyline.size >= 4 }
        r.vm.setShowRouteLine(false)
        assertFalse(r.await { !it.showRouteLine }.showRouteLine)
        assertTrue(r.stored().isNotEmpty())
    }
}
