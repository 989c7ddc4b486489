package com.elbelia.app

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J10-J14: the stop actions of the main screen's view model, kept in the local database. */
@RunWith(RobolectricTestRunner::class)
class StopActionsTest {

    @Test
    fun markDeliveredThenUndoWithConfirmation(): Unit = runBlocking {
        val r = RouteHarness()
        val stop = r.select(0)
        r.vm.handleMarkAsDelivered()
        assertEquals("delivered", r.stored().first { it.id == stop.id }.status)
        assertEquals("delivered", r.state.allStops.first { it.id == stop.id }.status)
        r.select(0)
        r.vm.handleUndoDelivery()
        assertTrue(r.state.showUndoConfirmDialog)
        r.vm.confirmUndoDelivery()
        assertFalse(r.state.showUndoConfirmDialog)
        assertEquals("pending", r.stored().first { it.id == stop.id }.status)
    }

    @Test
    fun skipSelectsNextPendingAndUndoSkipRestores(): Unit = runBlocking {
        val r = RouteHarness()
        val skipped = r.select(1)
        r.vm.handleSkipStop()
        assertEquals("skipped", r.stored().first { it.id == skipped.id }.status)
        assertEquals(r.state.displayedStops[2].id, r.state.selectedStop?.id)
        r.vm.selectStop(r.state.displayedStops[1])
        r.vm.handleUndoSkip()
        assertTrue(r.state.showUndoSkipDialog)
        r.vm.confirmUndoSkip()
        assertEquals("pending", r.stored().first { it.id == skipped.id }.status)
    }

    @Test
    fun deleteStopAfterConfirmation(): Unit = runBlocking {
        val r = RouteHarness()
        val stop = r.select(2)
        r.vm.showDeleteConfirmation()
        assertTrue(r.state.showDeleteConfirmDialog)
        r.vm.confirmDeleteStop()
        assertFalse(r.state.displayedStops.any { it.id == stop.id })
        assertEquals(3, r.stored().size)
    }

    @Test
    fun commerceFlagIsStored(): Unit = runBlocking {
        val r = RouteHarness()
        val stop = r.select(3)
        r.vm.handleToggleCommerceStatus(true)
        assertTrue(r.stored().first { it.id == stop.id }.is_commerce)
        assertTrue(r.state.displayedStops.first { it.id == stop.id }.is_commerce)
    }

    @Test
    fun editSequenceStoresTheNewSequence(): Unit = runBlocking {
        val r = RouteHarness()
        val stop = r.select(0)
        r.vm.handleEditSequence("9")
        assertEquals("9", r.stored().first { it.id == stop.id }.sequence)
        assertEquals("9", r.state.displayedStops.first { it.id == stop.id }.sequence)
    }
}
