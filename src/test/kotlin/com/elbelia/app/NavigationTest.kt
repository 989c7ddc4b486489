package com.elbelia.app

import android.content.Intent
import android.location.Location
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.elbelia.app.ui.components.formatNavDistance
import com.elbelia.app.ui.viewmodels.NavIcon
import com.elbelia.app.ui.viewmodels.NavigationViewModel
import com.elbelia.app.ui.viewmodels.ProfileViewModel
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Polls [flow], running the main looper and letting its clock move on (the navigation's delays), until [cond] holds. */
fun <T> awaitFlow(flow: StateFlow<T>, timeoutMs: Long = 20_000, cond: (T) -> Boolean): T {
    val end = System.currentTimeMillis() + timeoutMs
    while (!cond(flow.value)) {
        check(System.currentTimeMillis() < end) { "state never matched: ${flow.value}" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
    }
    return flow.value
}

private fun metres(a: LatLng, b: LatLng): Float =
    FloatArray(1).also { Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, it) }[0]

/** J22 in-app navigation and J23 external navigation, started from the main screen's stop sheet. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class NavigationTest {
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val compose = createEmptyComposeRule(StandardTestDispatcher())

    private val main = MainScreenDriver(compose)
    private val brasil = RouteHarness.SAMPLE[0]                      // Avenida Brasil, 1000
    private val southOfBrasil = LatLng(-23.4264, -51.9331)          // about 600 m south of it

    @Before
    fun freshInstall() = main.reset()

    /** Waits for [cond] while the screen runs: its effects (e.g. the location collector), the looper and its delays. */
    private fun <T> uiAwait(flow: StateFlow<T>, cond: (T) -> Boolean): T {
        try {
            compose.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); cond(flow.value) }
        } catch (e: Throwable) {
            throw AssertionError("state never matched: ${flow.value}", e)
        }
        return flow.value
    }

    /** The button's own click action: the stop sheet's button row sits partly below the peek height's window edge. */
    private fun tap(text: String) = compose.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)

    @After
    fun close() = main.close()

    @Test
    fun j22_inAppNavigationShowsInstruction_followsFixes_nextStopAfterDelivery_mute_stop() {
        main.paidSessionWithRoute()
        main.startOnMain()
        val vm = main.mapViewModel()
        main.awaitRoute(vm)
        vm.updateUserLocation(southOfBrasil)
        // the first pending stop (Avenida Brasil) starts selected
        assertEquals(brasil.address, vm.state.value.selectedStop?.address)
        tap("Nav")
        compose.waitForText("Como deseja navegar?")
        compose.onNodeWithText("Navegação interna").performClick()
        compose.waitForText("Aviso de navegação")
        compose.onNodeWithText("Entendi").performClick()
        assertTrue(main.prefs.getBoolean("nav_disclaimer_seen", false))      // J31: not shown again

        val nav = main.activity().screenViewModels().filterIsInstance<NavigationViewModel>().last()
        val started = uiAwait(nav.state) { it.isNavigating && it.userRoutePolyline.isNotEmpty() }
        val target = vm.state.value.displayedStops.first { it.address == brasil.address }
        assertTrue(vm.state.value.navigationActive)
        assertEquals(target.id, vm.state.value.navigatingToStopId)
        // the route to the stop comes from the stand-in router: from the fix to the stop, its length
        assertEquals(southOfBrasil, started.userRoutePolyline.first())
        assertEquals(brasil.latitude, started.userRoutePolyline.last().latitude, 1e-5)
        assertEquals(metres(southOfBrasil, LatLng(brasil.latitude, brasil.longitude)), started.navigationRouteTotalM, 15f)
        compose.waitForText(started.nextInstruction.prefix)
        compose.waitForText(formatNavDistance(nav.state.value.navigationRouteTotalM))

        // a fix 1 km off the route: recalculated from there
        val off = LatLng(-23.4264, -51.9231)
        vm.updateUserLocation(off)
        uiAwait(nav.state) { it.userRoutePolyline.first() == off && !it.routeRecalculating && !it.isOffRoute }

        // at the stop: arrival; delivered: navigation moves on to the next pending stop
        vm.updateUserLocation(LatLng(brasil.latitude, brasil.longitude))
        uiAwait(nav.state) { it.nextInstruction.icon == NavIcon.ARRIVE }
        compose.waitForText("você chegou ao destino")
        tap("✓ Entregue")
        val next = vm.state.value.displayedStops[1]
        uiAwait(vm.state) { it.navigatingToStopId == next.id && it.selectedStop?.id == next.id }
        uiAwait(nav.state) { it.userRoutePolyline.lastOrNull()?.latitude == next.latitude }
        assertEquals("delivered", runBlocking { main.db.getStops(main.routeId) }.first { it.id == target.id }.status)
        assertTrue(vm.state.value.navigationActive)

        compose.onNodeWithContentDescription("Silenciar voz").performSemanticsAction(SemanticsActions.OnClick)
        assertTrue(uiAwait(nav.state) { it.isMuted }.isMuted)
        compose.waitUntil { runCatching { compose.onNodeWithContentDescription("Ativar voz").assertExists() }.isSuccess }

        tap("⏹ Parar")
        uiAwait(vm.state) { !it.navigationActive }
        val stopped = uiAwait(nav.state) { !it.isNavigating }
        assertTrue(stopped.userRoutePolyline.isEmpty())
        assertTrue(stopped.isMuted)
        compose.waitForText("Nav")
    }

    /** NavigationViewModel's rules the screen feeds: off-route recalculation, staying on route, arrival, distance text. */
    @Test
    fun j22_offRouteRecalculatesOnlyWhenFarFromTheRoute_arrival_distanceText() {
        val nav = NavigationViewModel(ApplicationProvider.getApplicationContext())
        val dest = LatLng(brasil.latitude, brasil.longitude)
        nav.startNavigation(southOfBrasil, dest.latitude, dest.longitude)
        awaitFlow(nav.state) { it.isNavigating }

        val off = LatLng(-23.4264, -51.9231)
        nav.onLocationUpdate(off, dest.latitude, dest.longitude)
        assertTrue(nav.state.value.isOffRoute)
        val again = awaitFlow(nav.state) { !it.routeRecalculating }
        assertEquals(off, again.userRoutePolyline.first())
        assertFalse(again.isOffRoute)

        nav.onLocationUpdate(LatLng(dest.latitude + 0.0001, dest.longitude), dest.latitude, dest.longitude)
        assertEquals(NavIcon.ARRIVE, nav.state.value.nextInstruction.icon)

        assertEquals("999 m", formatNavDistance(999.9f))
        assertTrue(Regex("1[.,]3 km").matches(formatNavDistance(1250f)))

        // halfway along the (straight) route from the recalculation: on the route, nothing to recalculate
        val halfway = LatLng((off.latitude + dest.latitude) / 2, (off.longitude + dest.longitude) / 2)
        nav.onLocationUpdate(halfway, dest.latitude, dest.longitude)
        assertFalse("a fix on the route counts as off route", nav.state.value.isOffRoute || nav.state.value.routeRecalculating)
    }

    @Test
    fun j23_externalNavigationTypeFiresMapsIntent_noMapsAppShowsMessage() {
        main.paidSessionWithRoute()
        val profile = ProfileViewModel(main.app)
        awaitFlow(profile.state) { !it.loading }   // a load still running would write the old type back
        profile.setNavType("maps")
        awaitFlow(profile.state) { !it.loading && it.navType == "maps" }
        main.startOnMain()
        val vm = main.mapViewModel()
        main.awaitRoute(vm)
        awaitFlow(vm.state) { it.navType == "maps" }
        assertEquals(brasil.address, vm.state.value.selectedStop?.address)
        val activity = main.activity()
        while (shadowOf(activity).nextStartedActivity != null) Unit   // e.g. the location permission request

        tap("Nav")
        compose.waitForIdle()
        val intent = shadowOf(activity).nextStartedActivity
        assertNotNull("no maps intent", intent)
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("google.navigation:q=${brasil.latitude},${brasil.longitude}&mode=d", intent.data.toString())
        assertEquals("com.google.android.apps.maps", intent.`package`)
        assertFalse(vm.state.value.navigationActive)

        // no maps app installed: a message, and the screen stays
        shadowOf(main.app).checkActivities(true)
        tap("Nav")
        compose.waitForIdle()
        assertEquals("Nenhum app de mapas encontrado", ShadowToast.getTextOfLatestToast())
        main.onMain()
    }
}
