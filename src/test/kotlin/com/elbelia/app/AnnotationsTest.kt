/*
 * Tests how AnnotationManager keeps pin corrections and address annotations locally, pushes them
 * to the server, pulls a region's corrections back and applies them to stops. Each test works on
 * the app's database through DatabaseManager and, for the server side, opens the SQLite file named
 * by the "stub.db" system property to read or seed rows directly. Regions come from reverse
 * geocoding and are kept in TokenManager, which also holds the session and last-sync times that
 * freshDevice clears before each test. Random spots and addresses keep rows from different tests
 * apart in the server file.
 */
package com.elbelia.app

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import com.elbelia.app.database.DatabaseManager
import com.elbelia.app.database.StopData
import com.elbelia.app.ui.components.Stop
import com.elbelia.app.ui.viewmodels.RouteSetupState
import com.elbelia.app.ui.viewmodels.RouteSetupViewModel
import com.elbelia.app.utils.AnnotationManager
import com.elbelia.app.utils.TokenManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.UUID
import kotlin.random.Random

/** J30: pin corrections and annotations, kept locally, held by the stand-in server and applied to new routes. */
@RunWith(RobolectricTestRunner::class)
class AnnotationsTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * The country, state and city the geocoder gives for the Herval coordinates, as the region
     * test asserts.
     */
    private val maringa = Triple("Brasil", "Paraná", "Maringá")

    /**
     * Clears session, region and last-sync times so each test starts like a fresh install;
     * database rows are left alone.
     */
    @Before
    fun freshDevice() = runBlocking { TokenManager(app).clearAll() }

    /**
     * Pass the DatabaseManager the assertions use, so both read one database.
     */
    private fun annotations(db: DatabaseManager = DatabaseManager(app)) = AnnotationManager(app, TokenManager(app), db.getDatabase())

    /**
     * Opened read-write on each call and closed by use; the !! fails at once when the property is
     * not set.
     */
    private fun <T> stub(block: (SQLiteDatabase) -> T): T =
        SQLiteDatabase.openDatabase(System.getProperty("stub.db")!!, null, SQLiteDatabase.OPEN_READWRITE).use(block)

    /** The stand-in's newest row for a correction from [latOld], [lngOld]: lat_new, lng_new, country, state, city, author. */
    private fun held(latOld: Double, lngOld: Double): List<Any>? = stub { db ->
        db.rawQuery("SELECT lat_new, lng_new, country, state, city, author FROM pin_corrections WHERE lat_old = ? AND lng_old = ? ORDER BY updated_at DESC",
            arrayOf(latOld.toString(), lngOld.toString())).use { c ->
            if (c.moveToFirst()) listOf(c.getDouble(0), c.getDouble(1)) + (2..5).map { c.getString(it) } else null
        }
    }

    /**
     * Returns the synced flag of the first matching row, or null when no row matches, so null
     * means the row was never stored.
     */
    private fun localSynced(db: SQLiteDatabase, table: String, where: String, args: Array<String>): Int? =
        db.rawQuery("SELECT synced FROM $table WHERE $where", args).use { c -> if (c.moveToFirst()) c.getInt(0) else null }

    /** Somewhere in Maringá that no gazetteer address sits on (so other tests' corrections never match). */
    private fun spot() = (-23.40 - Random.nextDouble(0.03)) to (-51.92 - Random.nextDouble(0.03))

    @Test
    fun correctionOnOneRouteIsAppliedToTheSameAddressOnANewRouteAfterAFreshInstall() {
        // Returns the email of the paid account the session is signed in with.
        val email = StandIn.paidSession(app)
        val r = RouteHarness(listOf(
            StopData(address = "Avenida Herval, 800", latitude = -23.42140, longitude = -51.93350, sequence = "1"),
            StopData(address = "Avenida Brasil, 2600", latitude = -23.42330, longitude = -51.93890, sequence = "2"),
        ))
        val stop = r.state.displayedStops.first { it.address == "Avenida Herval, 800" }
        // Moves the Herval pin from -23.42140, -51.93350 to -23.42161, -51.93377, keeping its
        // address.
        runBlocking { r.vm.handleUpdateStopAddress(stop.id, -23.42161, -51.93377, "Avenida Herval, 800") }

        // pushed to the stand-in, in the region found by reverse geocoding, and marked synced here
        val row = poll("stand-in holds the correction") { held(-23.4214, -51.9335)?.takeIf { it[5] == email } }
        // The first two values are the new coordinates; -23.42140 prints as "-23.4214", hence the
        // shorter literals in the lookups.
        assertEquals(listOf(-23.42161, -51.93377), row.take(2))
        assertEquals(maringa.toList(), row.subList(2, 5))
        // The push also sets synced to 1 on the local row.
        poll("local row synced") { localSynced(r.db.getDatabase(), "pin_corrections", "lat_old = ? AND lng_old = ?", arrayOf("-23.4214", "-51.9335"))?.takeIf { it == 1 } }

        // fresh install: no local corrections, no stored session; sign in, then the splash's sync for the region
        r.db.getDatabase().execSQL("DELETE FROM pin_corrections")
        // With the DELETE above, this leaves the device with no corrections and no session, as
        // after reinstalling.
        runBlocking { TokenManager(app).clearAll() }
        StandIn.signIn(app, email)
        // Pulls Maringá's corrections from the server, restoring the one just deleted locally.
        runBlocking { annotations(r.db).syncFromServer(maringa.first, maringa.second, maringa.third) }

        // a new route with the same address, as the server hands it over after an import
        val setup = RouteSetupViewModel(app)
        // Rows as an import gives them, header first; Herval carries the old, uncorrected
        // coordinates.
        setup.setup("Rota nova", listOf(
            listOf("Sequence", "Destination Address", "Complemento", "Bairro", "City", "Tipo", "Latitude", "Longitude"),
            listOf("1", "Avenida Herval, 800", "", "Zona 01", "Maringá", "normal", "-23.4214", "-51.9335"),
            listOf("2", "Avenida Tiradentes, 500", "", "Zona 01", "Maringá", "normal", "-23.4261", "-51.9402"),
        ))
        // Polls until setup finishes; an Error state fails the test with its message.
        val done = poll("route set up") {
            when (val s = setup.state.value) {
                is RouteSetupState.Done -> s
                is RouteSetupState.Error -> throw AssertionError(s.message)
                else -> null
            }
        }
        val stops = runBlocking { r.db.getStops(done.routeId) }
        val herval = stops.first { it.address == "Avenida Herval, 800" }
        // Herval is stored at the corrected coordinates, to within 1e-9.
        assertEquals(-23.42161, herval.latitude, 1e-9)
        assertEquals(-51.93377, herval.longitude, 1e-9)
        // Tiradentes has no correction, so it keeps -23.4261.
        assertEquals(-23.4261, stops.first { it.address == "Avenida Tiradentes, 500" }.latitude, 1e-9)
    }

    /**
     * An unknown place gives null and saves nothing; Maringá's coordinates give and save the
     * region; afterwards the saved region is returned even for the unknown place.
     */
    @Test
    fun regionComesFromTheGeocodersReverseAndIsKept() = runBlocking {
        val tokens = TokenManager(app)
        val ann = annotations()
        // far from any known place: the geocoder answers nothing and nothing is saved
        assertNull(ann.getOrDetectRegion(0.5, 0.5))
        assertNull(tokens.getRegion())
        assertEquals(maringa, ann.getOrDetectRegion(-23.4214, -51.9335))
        assertEquals(maringa, tokens.getRegion())
        // once kept, the saved region answers without asking again
        assertEquals(maringa, ann.getOrDetectRegion(0.5, 0.5))
    }

    /**
     * Signed out, a correction and an annotation are stored with synced 0 and the server has
     * neither, yet the correction already moves a stop; after signing in and syncing, both are
     * synced 1 and held under this email.
     */
    @Test
    fun correctionsAndAnnotationsStayUnsyncedUntilTheServerTakesThem() {
        val email = StandIn.newEmail().also { StandIn.register(it); StandIn.markPaid(it) }
        val db = DatabaseManager(app)
        val ann = annotations(db)
        val (lat, lng) = spot()
        // The correction moves the pin 0.0002 south and 0.0002 east.
        val (newLat, newLng) = (lat - 0.0002) to (lng + 0.0002)
        // signed out (no token): kept locally, unsynced, and already applied
        runBlocking { ann.savePinCorrection(lat, lng, newLat, newLng) }
        val where = "lat_old = ? AND lng_old = ?"
        val args = arrayOf(lat.toString(), lng.toString())
        assertEquals(0, localSynced(db.getDatabase(), "pin_corrections", where, args))
        assertNull(held(lat, lng))
        // A stop at the old spot comes back at the new one although nothing is synced yet.
        val moved = runBlocking { ann.applyPinCorrections(listOf(Stop(id = "s1", address = "Rua X, 1", latitude = lat, longitude = lng))) }.single()
        assertEquals(newLat to newLng, moved.latitude to moved.longitude)
        // The random suffix makes the note differ on each run.
        runBlocking { ann.saveAnnotation("Rua Santos Dumont, 1000 - Zona 01", attentionText = "Portão azul ${UUID.randomUUID()}") }
        // The local address column holds the normalized address, so the lookup key is normalized
        // too.
        val annotated = arrayOf(ann.normalizeAddress("Rua Santos Dumont, 1000 - Zona 01"))
        assertEquals(0, localSynced(db.getDatabase(), "address_annotations", "address = ?", annotated))

        // signed in (paid): pushed, marked synced, held by the stand-in under this account
        StandIn.signIn(app, email)
        runBlocking { ann.syncPinCorrectionsToServer(); ann.syncToServer() }
        assertEquals(1, localSynced(db.getDatabase(), "pin_corrections", where, args))
        assertEquals(email, held(lat, lng)?.get(5))
        assertEquals(1, localSynced(db.getDatabase(), "address_annotations", "address = ?", annotated))
        // The email is new to this run, so exactly one server annotation carries it as author.
        assertEquals(1, stub { it.rawQuery("SELECT COUNT(*) FROM annotations WHERE author = ?", arrayOf(email)).use { c -> c.moveToFirst(); c.getInt(0) } })
    }

    /**
     * A second save with only a note keeps the corrected coordinates from the first; the random
     * house number keeps the address unique.
     */
    @Test
    fun savingOnlyANoteKeepsTheAddresssCorrectedCoordinates() = runBlocking {
        TokenManager(app).saveRegion(maringa.first, maringa.second, maringa.third)
        val ann = annotations()
        val address = "Rua Néo Alves Martins, ${Random.nextInt(1, 9999)}"
        ann.saveAnnotation(address, latCorrected = -23.4201, lngCorrected = -51.9302)
        ann.saveAnnotation(address, attentionText = "Portão azul")
        // getValue throws if the normalized address has no entry.
        val saved = ann.buildAnnotationMap().getValue(ann.normalizeAddress(address))
        assertEquals(-23.4201 to -51.9302, saved.latCorrected to saved.lngCorrected)
        assertEquals("Portão azul", saved.attentionText)
    }

    /**
     * The first sync stores last-sync times; a row seeded with an old timestamp is then skipped,
     * one seeded now is fetched, and the stored time moves forward.
     */
    @Test
    fun laterSyncsAskOnlyForWhatChangedSinceTheLastServerTime() {
        StandIn.paidSession(app)
        val tokens = TokenManager(app)
        val db = DatabaseManager(app)
        val ann = annotations(db)
        runBlocking { ann.syncFromServer(maringa.first, maringa.second, maringa.third) }
        val first = runBlocking { tokens.getPinCorrectionsLastSync() }
        assertTrue(first.isNotEmpty())
        assertTrue(runBlocking { tokens.getAnnotationsLastSync() }.isNotEmpty())

        // one correction the server had before that time, one it takes after
        val (oldLat, oldLng) = spot()
        // Columns in order: id, old lat and lng, new lat and lng, country, state, city, updated
        // time, author; this row's time is long before the first sync.
        stub { it.execSQL("INSERT INTO pin_corrections VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
            arrayOf(UUID.randomUUID().toString(), oldLat, oldLng, oldLat + 0.001, oldLng, maringa.first, maringa.second, maringa.third, "2000-01-01T00:00:00.000000Z", "outro@teste.example")) }
        val (newLat, newLng) = spot()
        // The short sleep puts the next row's time after the last-sync time just recorded.
        Thread.sleep(5)
        // strftime gives milliseconds, and the appended "000" pads them to six fractional digits
        // like the other row's timestamp.
        stub { it.execSQL("INSERT INTO pin_corrections VALUES (?, ?, ?, ?, ?, ?, ?, ?, strftime('%Y-%m-%dT%H:%M:%f000Z', 'now'), ?)",
            arrayOf(UUID.randomUUID().toString(), newLat, newLng, newLat + 0.001, newLng, maringa.first, maringa.second, maringa.third, "outro@teste.example")) }

        runBlocking { ann.syncPinCorrectionsFromServer(maringa.first, maringa.second, maringa.third) }
        val fetched = localSynced(db.getDatabase(), "pin_corrections", "lat_old = ? AND lng_old = ?", arrayOf(newLat.toString(), newLng.toString()))
        assertEquals("the newer correction arrives, marked synced", 1, fetched)
        assertNull("the older one is not asked for again",
            localSynced(db.getDatabase(), "pin_corrections", "lat_old = ? AND lng_old = ?", arrayOf(oldLat.toString(), oldLng.toString())))
        // The times are compared as strings, which orders them correctly because they share one
        // fixed-width format.
        assertTrue(runBlocking { tokens.getPinCorrectionsLastSync() } > first)
    }
    /**
     * Another author's correction is seeded on the server for a spot this device never synced;
     * loading a route with a stop there must move that pin by +0.0005 latitude and -0.0005
     * longitude.
     */
    @Test
    fun openingTheMapPullsTheRegionsCorrectionsAndMovesLoadedPins() {
        StandIn.paidSession(app)
        // The region is saved beforehand, as after a first detection.
        runBlocking { TokenManager(app).saveRegion(maringa.first, maringa.second, maringa.third) }
        // another driver corrected this spot in the region; this device has never synced
        val (lat, lng) = spot()
        stub { it.execSQL("INSERT INTO pin_corrections VALUES (?, ?, ?, ?, ?, ?, ?, ?, strftime('%Y-%m-%dT%H:%M:%f000Z', 'now'), ?)",
            arrayOf(UUID.randomUUID().toString(), lat, lng, lat + 0.0005, lng - 0.0005, maringa.first, maringa.second, maringa.third, "outro@teste.example")) }
        val r = RouteHarness(listOf(StopData(address = "Rua Pioneiro, 77", latitude = lat, longitude = lng, sequence = "1"),
            StopData(address = "Avenida Brasil, 2600", latitude = -23.42330, longitude = -51.93890, sequence = "2")))
        // Waits until the Pioneiro stop's latitude differs from the seeded one.
        val s = r.await { it.displayedStops.first { s -> s.address == "Rua Pioneiro, 77" }.latitude != lat }
        val moved = s.displayedStops.first { it.address == "Rua Pioneiro, 77" }
        assertEquals(lat + 0.0005, moved.latitude, 1e-9)
        assertEquals(lng - 0.0005, moved.longitude, 1e-9)
    }
}
