/*
 * Runs the account journeys in Robolectric, partly by driving MainActivity's Compose screens and
 * partly by calling LoginViewModel, CadastroViewModel and ForgotPasswordViewModel directly. The UI
 * helpers find fields and buttons by their visible labels, and start() relaunches the activity so
 * every launch passes through the splash again. await() polls a view model's StateFlow while
 * idling the main looper, so work posted there can finish. Each test begins signed out with
 * cleared preferences and a reset view-model factory, and results are checked through TokenManager
 * and the "mb_prefs" preferences.
 */
package com.elbelia.app

import android.app.Application
import android.content.Context
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.elbelia.app.ui.screens.CadastroViewModel
import com.elbelia.app.ui.screens.ForgotPasswordViewModel
import com.elbelia.app.ui.viewmodels.LoginUiState
import com.elbelia.app.ui.viewmodels.LoginViewModel
import com.elbelia.app.utils.TokenManager
import kotlinx.coroutines.flow.StateFlow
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import kotlin.math.abs

/** J1-J6 (start, log in, register, reset password, log out, dark theme) through MainActivity against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AccountTest {
    /**
     * No activity is bound to this rule; nodes are looked up in whichever MainActivity start()
     * launched last.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so each read reopens the "mb_prefs" file; noSession seeds it and j6 reads
     * force_dark_mode from it.
     */
    private val prefs get() = app.getSharedPreferences("mb_prefs", Context.MODE_PRIVATE)
    /**
     * A new TokenManager on every access; the assertions rely on it seeing what the app's own
     * instance stored.
     */
    private val tokens get() = TokenManager(app)
    /**
     * Kept so start() and close() can shut the previous scenario; null until the first start().
     */
    private var activity: ActivityScenario<MainActivity>? = null

    /**
     * Runs before each test so no session, preference or cached factory carries over from an
     * earlier test in the same JVM.
     */
    @Before
    fun noSession() {
        StandIn.composeEffectsOnMain(true)
        // The DataStore outlives a test in this JVM, so each test starts signed out; and AndroidViewModelFactory's
        // static keeps an earlier test's Application (see MainScreenDriver.reset).
        runBlocking { tokens.clearAll() }
        // Setting the private static field to null by reflection makes the factory be built again
        // with this test's Application.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        // Main's once-per-version "Novidades" dialog is J31's; seen here so it does not cover the map.
        prefs.edit().clear().putString("whats_new_seen_version", "1.0.0").commit()
    }

    @After
    fun close() {
        activity?.close()
        StandIn.composeEffectsOnMain(false)
    }

    /** Starts the app, or restarts it: a new MainActivity that begins at the splash. */
    private fun start() {
        // Closing first keeps a single MainActivity alive, so Compose lookups cannot reach a stale
        // one.
        activity?.close()
        activity = ActivityScenario.launch(MainActivity::class.java)
    }

    /** Presses Back; true when that leaves the app (no screen under this one). */
    private fun backLeavesApp(): Boolean {
        // onActivity runs the lambda on the main thread and returns after it, so finishing is set
        // before it is read.
        var finishing = false
        activity!!.onActivity { it.onBackPressedDispatcher.onBackPressed(); finishing = it.isFinishing }
        return finishing
    }
    /**
     * Checks once without waiting, which suits asserting that a text is absent.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * The "Esqueceu sua senha?" link is taken as the sign that the login screen is showing.
     */
    private fun onLogin() = compose.waitForText("Esqueceu sua senha?")
    /**
     * Waits up to 20 seconds for the settings gear, described as "Configurações", as the sign that
     * the map screen is up.
     */
    private fun onMain() = compose.waitUntil(20_000) {
        compose.onAllNodesWithContentDescription("Configurações").fetchSemanticsNodes().isNotEmpty()
    }
    /**
     * Scrolling first lets the tap reach buttons below the fold of a scrolling form.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()
    /**
     * substring lets a partial label match, as with "Número (" in j3.
     */
    private fun type(label: String, value: String, substring: Boolean = false) =
        compose.onNodeWithText(label, substring = substring).performScrollTo().performTextInput(value)

    /**
     * Waits for the login screen before typing, so it works right after start() or after a screen
     * that returns to login.
     */
    private fun signIn(user: String, password: String) {
        onLogin()
        type("Email ou telefone", user)
        type("Senha", password)
        click("Entrar")
    }

    /**
     * Signs in with "segredo123", the password every test uses for accounts made by
     * StandIn.register, and returns the new email.
     */
    private fun newAccountOnMain(): String {
        val email = StandIn.newEmail()
        StandIn.register(email)
        start()
        signIn(email, "segredo123")
        onMain()
        return email
    }

    /**
     * Eleven digits, e.g. "119" + "12345678" = "11912345678": area code 11, then a mobile number
     * starting with 9.
     */
    private fun newPhone() = "119" + (10_000_000..99_999_999).random()

    /** Polls a view model's state, letting the main looper and background work run, until [cond] holds. */
    private fun <T> await(flow: StateFlow<T>, cond: (T) -> Boolean): T {
        // The 20-second deadline makes a stuck state fail with its last value instead of hanging
        // the test.
        val end = System.currentTimeMillis() + 20_000
        while (!cond(flow.value)) {
            check(System.currentTimeMillis() < end) { "state never matched: ${flow.value}" }
            // Idling the main looper runs posted work; the 20 ms sleep gives background threads
            // time between checks.
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        return flow.value
    }

    private fun login(user: String, password: String): LoginUiState {
        // A fresh view model per call, so no state from an earlier login carries over.
        val vm = LoginViewModel().apply { initialize(app) }
        vm.login(user, password, tokens.getOrCreateDeviceId())
        // Stops on either outcome; callers check isLoginSuccessful or errorMessage themselves.
        return await(vm.uiState) { it.isLoginSuccessful || it.errorMessage.isNotEmpty() }
    }

    /**
     * Three launches: no session opens login; user info saved without a device id still opens
     * login; an installed version of 0.9.9 makes the splash show the update wait screen and never
     * the login link.
     */
    @Test
    fun j1_startWithoutSessionOpensLogin_outdatedVersionForcesUpdate() {
        start()
        onLogin()
        // A stored user without this device's id is no session either.
        runBlocking { tokens.saveUserInfo(StandIn.newEmail(), "Ana Teste") }
        start()
        onLogin()
        // The stand-in's minimum_version is the manifest's 1.0.0; an older installed version is blocked.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "0.9.9"
        start()
        compose.waitForText("Aguardando novo APK...")
        compose.onNodeWithText("Uma nova versão", substring = true).assertExists()
        assertFalse(shown("Esqueceu sua senha?"))
    }

    /**
     * Tapping Entrar with both fields empty shows the fill-in message; a wrong password then shows
     * "senha incorreta" and leaves no stored user info.
     */
    @Test
    fun j2_wrongPasswordAndEmptyFieldShowErrors() {
        val email = StandIn.newEmail()
        StandIn.register(email)
        start()
        onLogin()
        click("Entrar")
        compose.waitForText("Preencha email/telefone e senha.")
        signIn(email, "errada")
        compose.waitForText("senha incorreta")
        assertNull(tokens.getUserInfo())
    }

    /**
     * markPaid lets the splash's refresh hand a token back after clearTokenOnly removed it while
     * keeping the user info.
     */
    @Test
    fun j2_signInOpensMain_j1_restartWithStoredSessionGoesStraightToMain() {
        val email = StandIn.newEmail()
        StandIn.register(email)
        StandIn.markPaid(email)
        start()
        signIn(email, "segredo123")
        onMain()
        assertEquals(email, tokens.getUserInfo()?.email)
        // Back on the map finishes the activity, so the login screen is not kept beneath it.
        assertTrue("Back from main goes back to login", backLeavesApp())
        // The splash's token refresh must bring the (paid) token back.
        runBlocking { tokens.clearTokenOnly() }
        start()
        onMain()
        // A non-null token shows the restart fetched one again, since clearTokenOnly had removed
        // the old one.
        assertNotNull(runBlocking { tokens.getTokenNow() })
    }

    /**
     * Logs in through LoginViewModel, then a second instance's performSilentRelogin must return
     * true and leave a token stored.
     */
    @Test
    fun j2_silentReloginKeepsTheNewToken() {
        val email = StandIn.newEmail()
        StandIn.register(email)
        StandIn.markPaid(email)
        assertTrue(login(email, "segredo123").isLoginSuccessful)
        assertTrue(runBlocking { LoginViewModel().apply { initialize(app) }.performSilentRelogin() })
        assertNotNull(runBlocking { tokens.getToken() })
    }

    /**
     * Fills the whole sign-up form; signIn then waits for the login screen, so a finished
     * registration has to lead back to it.
     */
    @Test
    fun j3_registerThenSignIn() {
        val email = StandIn.newEmail()
        start()
        onLogin()
        click("Não tem conta? Criar conta")
        compose.waitForText("Criar Conta")
        type("Nome", "Ana")
        type("Sobrenome", "Teste")
        type("Email", email)
        type("Número (", newPhone(), substring = true)
        type("Senha", "segredo123")
        type("Confirmar senha", "segredo123")
        click("Criar Conta")
        signIn(email, "segredo123")
        onMain()
    }

    /**
     * Tries a code sure to be wrong first: if the real code is "000000" it types "111111",
     * otherwise "000000".
     */
    @Test
    fun j4_resetPasswordWithTheCodeThenSignInWithTheNewOne() {
        val email = StandIn.newEmail()
        StandIn.register(email)
        start()
        onLogin()
        click("Esqueceu sua senha?")
        type("Email ou telefone", email)
        click("Enviar código")
        compose.waitForText("Redefinir senha")
        val code = StandIn.resetCode(email)
        type("Código", if (code == "000000") "111111" else "000000")
        type("Nova senha", "novaSenha1")
        click("Redefinir senha")
        compose.waitForText("Código inválido ou expirado.")
        // performTextInput adds to what the field holds, so the wrong code is cleared before the
        // right one; the new password stays filled in.
        compose.onNodeWithText("Código").performTextClearance()
        type("Código", code)
        click("Redefinir senha")
        // signIn waits for the login screen, so the successful reset has to return there.
        signIn(email, "novaSenha1")
        onMain()
    }

    /**
     * Logout from the gear menu removes user info; Back then leaves the app, and a restart still
     * lands on login.
     */
    @Test
    fun j5_logoutFromGearMenuClearsSessionAndRestartStaysOnLogin() {
        newAccountOnMain()
        compose.onNodeWithContentDescription("Configurações").performClick()
        click("⎋ Deslogar")
        onLogin()
        assertNull(tokens.getUserInfo())
        assertTrue("Back from login goes back to the signed-in map", backLeavesApp())
        start()
        onLogin()
    }

    /**
     * The switch is found as the toggleable node whose vertical center lies within 40 pixels of
     * the "Modo claro" label.
     */
    @Test
    fun j6_darkThemeToggleIsPersistedAcrossRestart() {
        newAccountOnMain()
        fun openProfile() {
            compose.onNodeWithContentDescription("Configurações").performClick()
            click("👤 Perfil")
        }
        openProfile()
        compose.waitForText("Modo claro")
        val row = compose.onNodeWithText("Modo claro").performScrollTo().fetchSemanticsNode().boundsInRoot.center.y
        compose.onNode(isToggleable() and SemanticsMatcher("on the row of 'Modo claro'") { abs(it.boundsInRoot.center.y - row) < 40f })
            .performClick()
        // The label turns into "Modo escuro" once toggled, and force_dark_mode is written to
        // preferences.
        compose.waitForText("Modo escuro")
        assertTrue(prefs.getBoolean("force_dark_mode", false))
        start()
        onMain()
        openProfile()
        compose.waitForText("Modo escuro")
    }

    /** LoginViewModel's email / phone branches, with an account whose phone was given at sign-up (CadastroViewModel). */
    @Test
    fun phoneGivenAtSignUpSignsInAndResetsByPhone_emailIsCaseAndSpaceInsensitive() {
        val email = StandIn.newEmail()
        val phone = newPhone()                                      // 11 digits, mobile 9 after the area code
        // Formats the phone as a user would type it, e.g. "11912345678" becomes "(11) 91234-5678".
        val typed = "(${phone.take(2)}) ${phone.substring(2, 7)}-${phone.substring(7)}"
        val cadastro = CadastroViewModel()
        cadastro.cadastrar("Ana", "Teste", email, "+55", phone, "segredo123")
        // Waits until sign-up succeeds or reports an error, then requires success.
        assertTrue(await(cadastro.uiState) { it.isSuccess || it.errorMessage.isNotEmpty() }.isSuccess)

        assertTrue(login(typed, "segredo123").isLoginSuccessful)
        assertEquals(email, tokens.getUserInfo()?.email)
        // The same number with the "+55 " country prefix also signs in.
        assertTrue(login("+55 $typed", "segredo123").isLoginSuccessful)
        // Upper case and surrounding spaces still match the stored email.
        assertTrue(login("  ${email.uppercase()} ", "segredo123").isLoginSuccessful)
        // Only the last 8 digits, e.g. "12345678", are refused as an invalid phone number.
        assertEquals("Número de telefone inválido.", login(phone.takeLast(8), "segredo123").errorMessage)

        val forgot = ForgotPasswordViewModel()
        forgot.solicitarCodigo(typed)
        // Waits for step 2 or an error, then resets with the code StandIn.resetCode reports for
        // the account's email.
        await(forgot.uiState) { it.step == 2 || it.error.isNotEmpty() }
        forgot.redefinirSenha(typed, StandIn.resetCode(email), "novaSenha1")
        assertTrue(await(forgot.uiState) { it.success || it.error.isNotEmpty() }.success)
        assertTrue(login(typed, "novaSenha1").isLoginSuccessful)
    }

    /** CadastroViewModel's refusals: a phone too short for the country, and an email already registered (the server's message). */
    @Test
    fun signUpRefusesShortPhoneAndTakenEmail() {
        val email = StandIn.newEmail()
        StandIn.register(email)
        val vm = CadastroViewModel()
        vm.cadastrar("Ana", "Teste", StandIn.newEmail(), "+55", "119876", "segredo123")
        // Read right after the call without await, so this length check fails at once; "119876"
        // has 6 digits, fewer than 10.
        assertEquals("O número deve ter entre 10 e 11 dígitos.", vm.uiState.value.errorMessage)
        // Clearing the error keeps the next await from matching the old message.
        vm.clearError()
        vm.cadastrar("Ana", "Teste", email, "+55", newPhone(), "segredo123")
        // Waits until loading ends with an error, which must be the duplicate-email message from
        // the server.
        assertEquals("Este email já está cadastrado.", await(vm.uiState) { !it.isLoading && it.errorMessage.isNotEmpty() }.errorMessage)
    }
}
