/*
 * Two Robolectric test classes drive the map view model through RouteHarness. StopActionsTest
 * covers delivering, skipping, deleting, the commerce flag and sequence edits, plus what happens
 * with no selection and during navigation. StopEditTest covers address and pin corrections, adding
 * stops, and the address search's minimum query length. Most actions act on the selected stop, so
 * each test selects one first. Assertions compare both view-model state and the stored stops, so
 * an action that updates only one of them fails. The counts asserted here assume the harness route
 * starts with four stops.
 */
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
        // The status must change both in the database and in the in-memory allStops list.
        assertEquals("delivered", r.stored().first { it.id == stop.id }.status)
        assertEquals("delivered", r.state.allStops.first { it.id == stop.id }.status)
        // Selecting again makes the undo target the same stop, wherever the selection went after
        // marking.
        r.select(0)
        // Undo takes two steps: the handler only opens the confirmation dialog, and the confirm
        // call restores "pending" and closes it.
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
        // After skipping displayed index 1, selection advances to index 2, the next pending stop.
        assertEquals(r.state.displayedStops[2].id, r.state.selectedStop?.id)
        // The skipped stop is selected again, because the skip moved the selection away.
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
        // Deletion is confirmed through the dialog, and the stored count drops from four to three.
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
        // The sequence travels as a string, so "9" is both sent and stored as text.
        r.vm.handleEditSequence("9")
        assertEquals("9", r.stored().first { it.id == stop.id }.sequence)
        assertEquals("9", r.state.displayedStops.first { it.id == stop.id }.sequence)
    }

    // error paths the actions check

    private fun view(stops: List<com.elbelia.app.ui.components.Stop>) = stops.map { listOf(it.id, it.status, it.sequence, it.is_commerce) }

    @Test
    fun actionsWithNoSelectedStopChangeNothing(): Unit = runBlocking {
        val r = RouteHarness()
        // Waits for the load's own selection first; otherwise it could land after clearSelection
        // and give the actions a target.
        r.await { it.selectedStop != null } // the load's own selection has landed
        r.vm.clearSelection()
        // Snapshot for comparison; view() keeps only id, status, sequence and commerce flag, so
        // other fields cannot affect the result.
        val before = r.state
        r.vm.handleMarkAsDelivered()
        r.vm.handleSkipStop()
        r.vm.handleToggleCommerceStatus(true)
        r.vm.handleEditSequence("9")
        r.vm.confirmUndoDelivery()
        r.vm.confirmUndoSkip()
        r.vm.showDeleteConfirmation()
        r.vm.confirmDeleteStop()
        assertEquals(view(before.displayedStops), view(r.state.displayedStops))
        assertEquals(view(before.allStops), view(r.state.allStops))
        // Comparing stored rows with displayed ones also requires their order to match.
        assertEquals(view(before.displayedStops), view(r.stored()))
    }

    @Test
    fun deletingTheStopBeingNavigatedToEndsTheNavigationAnotherStopDoesNot(): Unit = runBlocking {
        val r = RouteHarness()
        r.await { it.selectedStop != null }
        // Gives navigation a starting position before it is started.
        r.vm.updateUserLocation(com.google.android.gms.maps.model.LatLng(-23.4264, -51.9331))
        val target = r.select(0)
        r.vm.handleStartNavigation()
        assertTrue(r.state.navigationActive)
        // Deleting a stop other than the target must leave navigation and its target untouched.
        r.select(2)
        r.vm.confirmDeleteStop()
        assertTrue(r.state.navigationActive)
        assertEquals(target.id, r.state.navigatingToStopId)
        r.vm.selectStop(r.state.displayedStops.first { it.id == target.id })
        // Deleting the target itself ends navigation, clears the target id and the polyline, and
        // leaves two of the four stops stored.
        r.vm.confirmDeleteStop()
        val s = r.state
        assertFalse(s.navigationActive || s.isNavigationMode)
        assertTrue(s.navigatingToStopId.isNullOrEmpty())
        assertTrue(s.userRoutePolyline.isEmpty())
        assertEquals(2, r.stored().size)
    }
}

/** J15-J16: correcting a stop's address / pin, and adding stops. */
@RunWith(RobolectricTestRunner::class)
class StopEditTest {

    @Test
    fun editAddressMovesThePinAndKeepsACorrection(): Unit = runBlocking {
        val r = RouteHarness()
        val stop = r.state.displayedStops[1]
        r.vm.handleUpdateStopAddress(stop.id, -23.4190, -51.9410, "Rua Santos Dumont, 520")
        val stored = r.stored().first { it.id == stop.id }
        assertEquals("Rua Santos Dumont, 520", stored.address)
        assertEquals(-23.4190, stored.latitude, 1e-9)
        // the correction applies to the same spot on another route
        val annotations = com.elbelia.app.utils.AnnotationManager(r.app, com.elbelia.app.utils.TokenManager(r.app), r.db.getDatabase())
        val end = System.currentTimeMillis() + 10_000
        // A copy with another id stands for the same spot on a different route; retried for up to
        // 10 s because the correction is recorded in the background.
        var moved = annotations.applyPinCorrections(listOf(stop.copy(id = "other"))).first()
        while (moved.latitude == stop.latitude && System.currentTimeMillis() < end) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(50); moved = annotations.applyPinCorrections(listOf(stop.copy(id = "other"))).first()
        }
        assertEquals(-23.4190, moved.latitude, 1e-9)
        assertEquals(-51.9410, moved.longitude, 1e-9)
    }

    @Test
    fun addStopFromSearchAndWithTheFloatingPin(): Unit = runBlocking {
        val r = RouteHarness()
        r.vm.addStopFromSearch(-23.4100, -51.9300, "Rua Joubert de Carvalho, 300")
        r.await { it.displayedStops.any { s -> s.address == "Rua Joubert de Carvalho, 300" } }
        r.vm.activateAddingStop()
        r.vm.updateNewStopPosition(com.google.android.gms.maps.model.LatLng(-23.4150, -51.9320))
        r.vm.updateNewStopAddress("Rua Pioneiro, 77")
        // Floating-pin flow: activate, move the pin, set the address, confirm; awaits 4+2 stops
        // and adding mode off.
        r.vm.handleConfirmNewStop()
        r.await { it.displayedStops.size == 6 && !it.isAddingStop }
        val stored = r.stored().map { it.address }
        assertTrue(stored.containsAll(listOf("Rua Joubert de Carvalho, 300", "Rua Pioneiro, 77")))
    }

    @Test
    fun addressSearchIgnoresAQueryUnderThreeCharacters(): Unit = runBlocking {
        // the stand-in answers "Av" too (prefix match): an empty list is the app's own rule
        val places = com.elbelia.app.utils.ServerPlacesManager
        // Two characters return nothing; three return results containing "Avenida".
        assertTrue(places.searchAddress("Av", -23.42, -51.93).isEmpty())
        assertTrue(places.searchAddress("Ave", -23.42, -51.93).any { it.fullAddress.contains("Avenida") })
    }
}
