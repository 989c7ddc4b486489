package com.elbelia.app

import android.app.Application
import android.content.Context
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.elbelia.app.database.DatabaseManager
import com.elbelia.app.database.StopData
import com.elbelia.app.ui.viewmodels.RealMapViewModel
import com.elbelia.app.utils.TokenManager
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Locale

/**
 * Drives MainActivity for the main-screen tests: a paid session with a local route (RouteHarness.SAMPLE),
 * the start (splash -> main) and the screen's view models.
 */
class MainScreenDriver(private val compose: ComposeTestRule) {
    val app: Application = ApplicationProvider.getApplicationContext()
    val prefs get() = app.getSharedPreferences("mb_prefs", Context.MODE_PRIVATE)
    val db = DatabaseManager(app)
    var scenario: ActivityScenario<MainActivity>? = null
    lateinit var routeId: String

    /** Signed out, no settings: each test starts as a fresh install (the DataStore outlives a test in this JVM). */
    fun reset() {
        forgetViewModelFactory()
        runBlocking { TokenManager(app).clearAll() }
        prefs.edit().clear().commit()
    }

    /** A new paid account signed in on this device, with the local route of [RouteHarness.SAMPLE]. */
    fun paidSessionWithRoute() {
        StandIn.paidSession(app)
        routeId = runBlocking { db.createNewRoute("Rota teste", RouteHarness.SAMPLE, "#007BFF") }
    }

    /** Starts the app, or restarts it: a new MainActivity that begins at the splash. */
    fun start() {
        scenario?.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    fun close() {
        scenario?.close()
        forgetViewModelFactory()
    }

    /**
     * AndroidViewModelFactory keeps the first Application it is given in a static; in this JVM that is an earlier
     * test's, whose database the screen's view models (viewModel() in the back-stack entry) would then open.
     */
    private fun forgetViewModelFactory() =
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)

    fun activity(): MainActivity {
        var a: MainActivity? = null
        scenario!!.onActivity { a = it }
        return a!!
    }

    fun onMain() = compose.waitUntil(30_000) {
        compose.onAllNodesWithContentDescription("Lista de paradas").fetchSemanticsNodes().isNotEmpty()
    }

    fun shows(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    fun waitGone(text: String) = try {
        compose.waitUntil(10_000) { !shows(text) }
    } catch (e: Throwable) {
        val st = runCatching { mapViewModel().state.value }.getOrNull()
        throw AssertionError("still shown: $text (selected=${st?.selectedStop?.address} showListModal=${st?.showListModal})\n" +
            compose.onAllNodes(isRoot()).printToString(Int.MAX_VALUE), e)
    }

    /** The start of a signed-in app: splash -> main, and the what's-new dialog dismissed. */
    fun startOnMain() {
        start()
        onMain()
        compose.waitForText("Novidades")
        compose.onNodeWithText("Entendi").performClick()
        waitGone("Novidades")
    }

    /** RealMapScreen's view model (its viewModel() lives in the main route's back-stack entry). */
    fun mapViewModel(): RealMapViewModel = activity().screenViewModels().filterIsInstance<RealMapViewModel>().last()

    /** The route loaded on the screen: its markers (displayedStops) and its route line. */
    fun awaitRoute(vm: RealMapViewModel = mapViewModel()) = try {
        RouteHarnessAwait(vm, { it.currentRouteId == routeId && it.markersReady && it.displayedStops.size == 4 }, 20_000)
    } catch (e: IllegalStateException) {
        val s = vm.state.value
        throw AssertionError("route $routeId not loaded: currentRouteId=${s.currentRouteId} markersReady=${s.markersReady} stops=${s.displayedStops.size}", e)
    }

    /** Opens the stop list ("Lista de paradas"), searches [query] and picks the one stop found. */
    fun pickFromList(query: String, address: String) {
        compose.onNodeWithContentDescription("Lista de paradas").performClick()
        compose.waitForText("📋 Paradas")
        compose.onNode(hasSetTextAction()).performTextInput(query)
        compose.waitForText("1 resultado(s) encontrado(s)")
        compose.onNode(hasText(address, substring = true) and hasClickAction()).performClick()
        waitGone("📋 Paradas")
    }
}

/** Every view model of the activity, including those of its navigation back-stack entries. */
fun ComponentActivity.screenViewModels(): List<ViewModel> {
    val found = mutableListOf<ViewModel>()
    fun collect(store: ViewModelStore) {
        for (key in store.keys()) {
            val vm = store[key] ?: continue
            found += vm
            val nested = runCatching { vm.javaClass.getDeclaredField("viewModelStores") }.getOrNull() ?: continue
            nested.isAccessible = true
            (nested.get(vm) as Map<*, *>).values.forEach { collect(it as ViewModelStore) }
        }
    }
    collect(viewModelStore)
    return found
}

/** J9 and J31 through MainActivity (the main screen with a local route), J24 through the map's view model. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MainScreenTest {
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val compose = createEmptyComposeRule(StandardTestDispatcher())

    private val main = MainScreenDriver(compose)

    @Before
    fun freshInstall() = main.reset()

    @After
    fun close() = main.close()

    @Test
    fun j9_routeOnTheMap_stopListSearchSelectsAStopShownInTheSheet_recentre() {
        main.paidSessionWithRoute()
        main.startOnMain()
        val vm = main.mapViewModel()
        // markers and route line, as the map draws them
        val loaded = main.awaitRoute(vm)
        assertEquals(RouteHarness.SAMPLE.map { it.address }, loaded.displayedStops.map { it.address })
        RouteHarnessAwait(vm, { it.showRouteLine && it.routePolyline.size >= 4 })
        // the first pending stop starts selected, its details in the sheet
        assertEquals("Avenida Brasil, 1000", vm.state.value.selectedStop?.address)
        compose.waitForText("Avenida Brasil, 1000")

        main.pickFromList("colombo", "Avenida Colombo, 3000")
        assertEquals("Avenida Colombo, 3000", vm.state.value.selectedStop?.address)
        compose.waitForText("Avenida Colombo, 3000")
        assertTrue(!main.shows("Avenida Brasil, 1000"))

        // recentre on a fed position: the camera needs the renderer; the screen and the selection stay
        vm.updateUserLocation(LatLng(-23.4200, -51.9340))
        compose.onNodeWithContentDescription("Centralizar").performClick()
        compose.waitForIdle()
        main.onMain()
        assertEquals("Avenida Colombo, 3000", vm.state.value.selectedStop?.address)
    }

    /** J9: a route of more than fifty stops is routed in chunks; its line still runs through every stop, in order. */
    @Test
    fun j9_routeLineOfMoreThanFiftyStopsRunsThroughEveryStop() {
        val stops = (1..60).map { StopData(address = "Rua Teste, $it", latitude = -23.40 - it * 0.0005, longitude = -51.93 + it % 2 * 0.001, sequence = "$it") }
        val r = RouteHarness(stops)
        val line = r.await { it.fullRoutePolyline.isNotEmpty() && !it.isLoadingRoute }.fullRoutePolyline
        val at = { lat: Double, lng: Double -> "%.4f,%.4f".format(Locale.US, lat, lng) }
        assertEquals(stops.map { at(it.latitude, it.longitude) }, line.map { at(it.latitude, it.longitude) })
    }

    @Test
    fun j31_whatsNewDismissedStaysDismissed_screenKeptOnOnlyWhileOnTheMap() {
        main.paidSessionWithRoute()
        main.startOnMain()
        val version = main.app.packageManager.getPackageInfo(main.app.packageName, 0).versionName
        assertEquals(version, main.prefs.getString("whats_new_seen_version", null))
        assertTrue(main.activity().window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)

        main.start()
        main.onMain()
        main.awaitRoute()
        compose.waitForIdle()
        assertTrue(!main.shows("Novidades"))
        assertTrue(main.activity().window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)

        // leaving the map (log out) lets the screen turn off again
        compose.onNodeWithContentDescription("Configurações").performClick()
        compose.onNodeWithText("⎋ Deslogar").performClick()
        compose.waitForText("Esqueceu sua senha?")
        assertTrue(main.activity().window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON == 0)
    }

    /** J24: the start location and the saved destination, kept in the database and drawn as the GPS -> destination line. */
    @Test
    fun j24_startLocationAndSavedDestinationAreKeptAndDrawn(): Unit = runBlocking {
        val r = RouteHarness()
        val start = -23.4300 to -51.9500
        r.await { it.showDestButton } // the opening's own destination read has landed and can't clear the one set below
        r.vm.saveStartLocation(start.first, start.second)
        r.vm.setSavedDestination("Destino", "Avenida Tiradentes, 100", -23.4000, -51.9200)
        r.await { it.savedDestAddress == "Avenida Tiradentes, 100" }
        val end = System.currentTimeMillis() + 10_000
        while (r.db.loadStartLocation() == null && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(start, r.db.loadStartLocation())
        assertEquals("Avenida Tiradentes, 100", r.db.getDestination()?.address)

        // a new screen (restart) reads the destination back; with no GPS the line starts at the saved start
        val again = RealMapViewModel(r.app).also { it.loadInitialRoute() }
        val s = RouteHarnessAwait(again, { it.markersReady && it.savedDestAddress == "Avenida Tiradentes, 100" && it.showDestButton
            && it.fullRoutePolyline.isNotEmpty() && !it.isLoadingRoute }) // its own stop line is in, so it won't replace the one drawn below
        assertEquals(-23.4000, s.savedDestLat, 1e-9)
        again.drawGpsToDestLine()
        val line = RouteHarnessAwait(again, { it.routePolyline.size >= 6 }).routePolyline
        assertEquals(start.first, line.first().latitude, 1e-5)
        assertEquals(start.second, line.first().longitude, 1e-5)
        assertEquals(-23.4000, line.last().latitude, 1e-5)

        again.clearSavedDestination()
        RouteHarnessAwait(again, { it.savedDestAddress.isEmpty() && !it.showDestButton })
        assertNull(r.db.getDestination())
    }
}
