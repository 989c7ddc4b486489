/*
 * Tests the profile settings and the subscription display against a real TokenManager and the
 * StandIn account helpers, under Robolectric. The settings test writes every option through one
 * ProfileViewModel and checks that the language change queued a MainActivity restart. It then
 * rereads the options through a second ProfileViewModel and has a RouteHarness map view model
 * reload them. The subscription tests set up an unpaid or a paid account and wait for the profile
 * to finish loading. They then render ProfileSheetContent in the rule's ComponentActivity to check
 * the plan text and buttons. Each test starts and ends with the token store cleared.
 */
package com.elbelia.app

import android.app.Application
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import com.elbelia.app.ui.components.ProfileSheetContent
import com.elbelia.app.ui.viewmodels.HomeViewModel
import com.elbelia.app.ui.viewmodels.ProfileViewModel
import com.elbelia.app.ui.viewmodels.SharedDataViewModel
import com.elbelia.app.utils.TokenManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Locale

/** J28 profile settings (ProfileViewModel, read back by the map) and J29 the subscription in the profile sheet. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    /**
     * A bare ComponentActivity hosts the sheet in showSheet, and the billing test passes it to
     * launchBilling.
     */
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so each use builds a new TokenManager on the application context.
     */
    private val tokens get() = TokenManager(app)
    /**
     * Captured when the test class is built, before any test runs, so restore can put back
     * whatever default a test changes.
     */
    private val locale = Locale.getDefault()

    // The DataStore outlives a test in this JVM: no session and no settings before and after.
    @Before
    fun signedOut() = runBlocking { tokens.clearAll() }

    @After
    fun restore() {
        // The locale is restored first, then the session and settings are cleared, so the next
        // test starts from the same defaults.
        Locale.setDefault(locale)
        runBlocking { tokens.clearAll() }
    }

    /**
     * Only the view models vary; the theme and logout callbacks do nothing, and each call builds a
     * fresh SharedDataViewModel.
     */
    private fun showSheet(profile: ProfileViewModel, home: HomeViewModel) = compose.setContent {
        ProfileSheetContent(SharedDataViewModel(), isDarkTheme = false, onToggleDarkMode = {}, onLogout = {},
            profileViewModel = profile, homeViewModel = home)
    }

    @Test
    fun j28_settingsPersistAcrossRestartAndTheMapReadsThem(): Unit = runBlocking {
        val r = RouteHarness()
        val profile = ProfileViewModel(app)
        // The initial load must land before the setters, or it could write the old values back
        // over them.
        awaitFlow(profile.state) { !it.loading }
        profile.setNavType("maps")
        profile.setUseMiles(true)
        profile.setHideRouteLine(true)
        profile.setDarkMap(true)
        profile.setLanguage("en")
        awaitFlow(profile.state) { it.navType == "maps" && it.useMiles && it.hideRouteLine && it.darkMap && it.language == "en" }
        // a new language restarts the app
        val restart = shadowOf(app).nextStartedActivity
        // Changing the language must queue a start of MainActivity in a new task, which the shadow
        // application records.
        assertEquals(MainActivity::class.java.name, restart?.component?.className)
        assertTrue(restart!!.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        // A second view model sees only what was persisted, so matching values show the settings
        // outlived the first one.
        val reread = awaitFlow(ProfileViewModel(app).state) { !it.loading }
        assertEquals(listOf("en", "maps", true, true, true),
            listOf(reread.language, reread.navType, reread.useMiles, reread.hideRouteLine, reread.darkMap))
        // The map reads preferences only when told to: hideRouteLine true shows up as
        // showRouteLine false, and darkMap as darkMapEnabled.
        r.vm.reloadPreferences()
        r.await { it.navType == "maps" && !it.showRouteLine && it.darkMapEnabled && it.useMiles }

        profile.setHideRouteLine(false)
        profile.setNavType("internal")
        awaitFlow(profile.state) { !it.hideRouteLine && it.navType == "internal" }
        r.vm.reloadPreferences()
        // With the line shown again, the map must also build a polyline of at least four points
        // for the four-stop sample.
        r.await { it.navType == "internal" && it.showRouteLine && it.routePolyline.size >= 4 }
    }

    @Test
    fun j29_unpaidAccount_noActivePlan_playBillingUnavailable() {
        // A newly registered account, signed in without any purchase, must give no active token,
        // an empty expiry and no stored token.
        val email = StandIn.newEmail()
        StandIn.register(email)
        StandIn.signIn(app, email)
        val profile = ProfileViewModel(app)
        val s = awaitFlow(profile.state) { !it.loading }
        assertFalse(s.hasActiveToken)
        assertEquals("", s.planExpiry)
        assertNull(runBlocking { tokens.getTokenNow() })

        // no store under Robolectric: billing never connects, no product loads, a purchase cannot start
        val home = HomeViewModel()
        home.initialize(app, SharedDataViewModel())
        val end = System.currentTimeMillis() + 2_000
        // The compose loop idles for a fixed two seconds so the billing connection attempt can
        // settle; time alone ends the loop.
        while (System.currentTimeMillis() < end) { compose.waitForIdle(); Thread.sleep(100) }
        assertNotNull(home.billingManager)
        assertFalse(home.billingState.value.isConnected)
        assertNull(home.billingState.value.monthlyProduct)
        home.launchBilling(compose.activity, "plano_mensal")
        // With no product loaded, a purchase must end in an error message and must not create a
        // token.
        assertNotNull(awaitFlow(home.billingState) { it.errorMessage != null }.errorMessage)
        assertNull(runBlocking { tokens.getTokenNow() })

        // the sheet: no plan, both plan buttons disabled while Play is unavailable
        showSheet(profile, home)
        compose.waitForText("Sem assinatura ativa")
        compose.onNodeWithText("Conectando ao Google Play...").assertExists()
        val planButtons = compose.onAllNodesWithText("Carregando preços...")
        // Both plan buttons still show the loading text because no price ever arrives, and each
        // must be disabled.
        assertEquals(2, planButtons.fetchSemanticsNodes().size)
        planButtons[0].assertIsNotEnabled()
        planButtons[1].assertIsNotEnabled()
        assertFalse(compose.onAllNodesWithText("Expira em:", substring = true).fetchSemanticsNodes().isNotEmpty())
    }

    @Test
    fun j29_paidAccount_activePlanAndItsExpiryShow() {
        StandIn.paidSession(app)
        val profile = ProfileViewModel(app)
        val s = awaitFlow(profile.state) { !it.loading }
        assertTrue(s.hasActiveToken)
        // The expiry must be a four-digit-year date; passing it as the message shows the actual
        // value on failure.
        assertTrue(s.planExpiry, Regex("\\d{4}-\\d{2}-\\d{2}").matches(s.planExpiry))
        assertNotNull(runBlocking { tokens.getTokenNow() })
        // An uninitialized HomeViewModel is enough here, because only the expiry text and the
        // absent no-plan text are checked.
        showSheet(profile, HomeViewModel())
        compose.waitForText("Expira em: ${s.planExpiry}")
        assertFalse(compose.onAllNodesWithText("Sem assinatura ativa").fetchSemanticsNodes().isNotEmpty())
    }
}
