/*
 * Follows a spreadsheet from the home sheet's file picker through HomeViewModel and
 * SharedDataViewModel, then RouteSetupViewModel, until RealMapViewModel shows its markers. It also
 * checks the two gates in front of an import: an account without a subscription is sent to payment
 * and refused, and a seventh import in one day is refused with the limit message. The spreadsheets
 * are written with POI into cacheDir and passed on as file URIs. Each test starts signed out and
 * signs in through StandIn where it needs to. Server-side import counts are read from the SQLite
 * file named by the stub.db system property.
 */
package com.elbelia.app

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.app.Activity
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.elbelia.app.ui.components.HomeSheetContent
import com.elbelia.app.ui.viewmodels.HomeViewModel
import com.elbelia.app.ui.viewmodels.RealMapViewModel
import com.elbelia.app.ui.viewmodels.RouteSetupState
import com.elbelia.app.ui.viewmodels.RouteSetupViewModel
import com.elbelia.app.ui.viewmodels.SharedDataViewModel
import com.elbelia.app.utils.TokenManager
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** J7: a spreadsheet imported through the home sheet's view model becomes a route on the map; the subscription gate and the daily limit. */
@RunWith(RobolectricTestRunner::class)
class ImportTest {
    /**
     * The compose host activity, whose shadow receives the picker intent and the picked file's
     * result.
     */
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    private val app: Application = ApplicationProvider.getApplicationContext()

    /** Gazetteer addresses (stubs/gazetteer.csv) and where the stand-in places them. */
    private val places = mapOf(
        "Avenida Herval, 800" to (-23.42140 to -51.93350),
        "Avenida Brasil, 2600" to (-23.42330 to -51.93890),
        "Rua Santos Dumont, 1000" to (-23.41780 to -51.93890),
    )

    /**
     * Runs before each test, so a token saved by one test is never seen by the next.
     */
    @Before
    fun signedOut() = runBlocking { TokenManager(app).clearAll() }

    /** A spreadsheet like the drivers' (header row, then one row per package), written with POI. */
    private fun spreadsheet(addresses: Collection<String>): Uri {
        // nanoTime in the name gives each call its own file.
        val file = File(app.cacheDir, "planilha-${System.nanoTime()}.xlsx")
        XSSFWorkbook().use { wb ->
            val sheet = wb.createSheet("Planilha1")
            val header = sheet.createRow(0)
            listOf("Sequence", "Destination Address", "Bairro").forEachIndexed { c, h -> header.createCell(c).setCellValue(h) }
            addresses.forEachIndexed { i, a ->
                val row = sheet.createRow(i + 1)
                // Sequence is written as a numeric cell, so the import's text conversion is
                // exercised: "1" is expected, not "1.0".
                row.createCell(0).setCellValue((i + 1).toDouble())
                row.createCell(1).setCellValue(a)
                row.createCell(2).setCellValue("Zona 01")
            }
            file.outputStream().use { wb.write(it) }
        }
        // A file URI, handed on as the picker's result data.
        return Uri.fromFile(file)
    }

    /** The home sheet's view model, wired as HomeSheetContent wires it; rows handed on land in [received]. */
    private fun home(shared: SharedDataViewModel, received: MutableList<List<List<String>>>) = HomeViewModel().apply {
        // Wired to the shared view model as the home sheet does; polling until tokenLoaded means
        // processSelectedFile starts with the token already read.
        initialize(app, shared)
        onNavigateToDataTable = { received.add(it) }
        poll<Boolean>("token loaded") { uiState.value.tokenLoaded.takeIf { it } }
    }

    /**
     * Counts the routes table rows for one email in the read-only file at stub.db, which tells how
     * many imports were recorded for that account.
     */
    private fun serverRoutes(email: String): Int =
        SQLiteDatabase.openDatabase(System.getProperty("stub.db")!!, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT COUNT(*) FROM routes WHERE email = ?", arrayOf(email)).use { it.moveToFirst(); it.getInt(0) }
        }

    @Test
    fun spreadsheetBecomesANamedRouteOnTheMap() {
        // After paidSession the sheet shows the picker button, and onNavigateToPayment must stay
        // at zero.
        StandIn.paidSession(app)
        val shared = SharedDataViewModel()
        val received = mutableListOf<List<List<String>>>()
        val vm = HomeViewModel()
        var payment = 0
        compose.setContent {
            HomeSheetContent(shared, onDismiss = {}, onNavigateToDataTable = { received.add(it) },
                onNavigateToPayment = { payment++ }, homeViewModel = vm)
        }
        // with the subscription the button opens the system picker for .xlsx files
        compose.waitForText("Adicionar Nova Planilha")
        compose.onNodeWithText("Adicionar Nova Planilha").performClick()
        compose.waitForIdle()
        assertEquals(0, payment)
        val picker = shadowOf(compose.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        assertEquals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", picker.intent.type)
        // Feeds the picked file back through the shadow activity as if the user had chosen it.
        shadowOf(compose.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(spreadsheet(places.keys)))

        // received fills once the sheet hands the processed rows onward.
        val rows = poll("rows handed to the route name screen") { received.firstOrNull() }
        assertEquals("Destination Address", rows[0][1])
        // Compared as sets, so nothing is assumed about the row order the import returns.
        assertEquals(places.keys, rows.drop(1).map { it[1] }.toSet())
        // numeric sequence cells keep their spreadsheet text (1, not 1.0)
        assertEquals(setOf("1", "2", "3"), rows.drop(1).map { it[0] }.toSet())
        // The same rows are kept in the shared view model for the later screens.
        assertEquals(rows, shared.getProcessedDataValue())
        val serverRouteId = shared.serverRouteId.value
        // The server route id is non-blank and is the same in the shared state and in the home
        // view model.
        assertTrue(!serverRouteId.isNullOrBlank() && serverRouteId == vm.uiState.value.lastServerRouteId)
        assertTrue(shared.serverRouteName.value.startsWith("Rota "))
        // daily-uses card: one of the six used
        assertEquals(5, poll("uses updated") { vm.uiState.value.tokenInfo?.usesRemaining?.takeIf { it == 5 } })
        // An empty errorMessage means the import reported no failure.
        assertEquals("", vm.uiState.value.errorMessage)

        // routename: RouteNameScreen hands the rows and the server id to RouteSetupViewModel
        val setup = RouteSetupViewModel(app)
        // The rows and the server id go to setup in the same way the route name screen passes them
        // on.
        setup.setup("Entrega Zona 01", rows, serverRouteId)
        val done = poll("route set up") {
            when (val s = setup.state.value) {
                is RouteSetupState.Done -> s
                is RouteSetupState.Error -> throw AssertionError("setup failed: ${s.message}")
                else -> null
            }
        }

        // main: the map opens the new route with the stops where the stand-in geocoded them
        val map = RealMapViewModel(app).also { it.loadInitialRoute() }
        val state = poll("map shows the route") {
            // Waits until markers are ready, the current route is the new one and all three stops
            // are shown.
            map.state.value.takeIf { it.markersReady && it.currentRouteId == done.routeId && it.displayedStops.size == places.size }
        }
        assertEquals("Entrega Zona 01", state.currentRouteName)
        state.displayedStops.forEach { s ->
            val (lat, lng) = places.getValue(s.address)
            // The address is the failure message, so a mismatch names the stop; the tolerance is
            // 1e-6 degrees.
            assertEquals(s.address, lat, s.latitude, 1e-6)
            assertEquals(s.address, lng, s.longitude, 1e-6)
        }
    }

    @Test
    fun savedSpreadsheetOpensWithItsNumbersAsWritten() {
        // a phone number is a whole number above the 32-bit range
        val file = File(app.cacheDir, "telefones-${System.nanoTime()}.xlsx")
        XSSFWorkbook().use { wb ->
            val sheet = wb.createSheet("Planilha1")
            val header = sheet.createRow(0)
            listOf("Sequence", "Destination Address", "Telefone").forEachIndexed { c, h -> header.createCell(c).setCellValue(h) }
            // 44999999999 is larger than Int.MAX_VALUE (2147483647), and the cell must still read
            // back digit for digit with no decimal part or exponent.
            sheet.createRow(1).apply { createCell(0).setCellValue(1.0); createCell(1).setCellValue("Avenida Herval, 800"); createCell(2).setCellValue(44999999999.0) }
            file.outputStream().use { wb.write(it) }
        }
        var opened: List<List<String>>? = null
        // openRouteFile reads a stored file by path and hands its rows to the callback.
        HomeViewModel().openRouteFile(file.path, app) { opened = it }
        val rows = poll("rows of the saved file") { opened }
        // Both the 1.0 sequence and the phone number come out as whole-number text.
        assertEquals(listOf("1", "Avenida Herval, 800", "44999999999"), rows[1])
    }

    @Test
    fun unpaidAccountIsSentToTheSubscriptionAndCannotImport() {
        // A newly registered account, which the sheet treats as unpaid: it shows the subscribe
        // button instead of the picker.
        val email = StandIn.newEmail().also { StandIn.register(it) }
        StandIn.signIn(app, email)
        val shared = SharedDataViewModel()
        val received = mutableListOf<List<List<String>>>()
        val vm = HomeViewModel()
        var payment = 0
        var dismissed = 0
        compose.setContent {
            HomeSheetContent(shared, onDismiss = { dismissed++ }, onNavigateToDataTable = { received.add(it) },
                onNavigateToPayment = { payment++ }, homeViewModel = vm)
        }
        compose.waitForText("Assinar para adicionar planilha")
        compose.onNodeWithText("Assinar para adicionar planilha").performClick()
        compose.waitForIdle()
        // A single click both opens payment and dismisses the sheet.
        assertEquals(1, payment)
        assertEquals(1, dismissed)

        // the view model's own check holds too: no access token, nothing sent to the server
        vm.processSelectedFile(spreadsheet(places.keys), app)
        val error = poll("refusal") { vm.uiState.value.errorMessage.takeIf { it.isNotEmpty() } }
        // The refusal comes from the missing access token, before any request is made.
        assertEquals("❌ Token de acesso não encontrado", error)
        assertFalse(vm.uiState.value.showModal)
        assertTrue(received.isEmpty())
        // Nothing reached the shared state or the next screen.
        assertNull(shared.getProcessedDataValue())
        // No route was recorded for this email.
        assertEquals(0, serverRoutes(email))
    }

    @Test
    fun seventhImportOfTheDayShowsTheDailyLimit() {
        // paidSession returns the signed-in email, used later to count that account's routes.
        val email = StandIn.paidSession(app)
        // The session's token, used to call the server directly below.
        val token = runBlocking { TokenManager(app).getTokenNow() }!!
        // six imports straight to the stand-in (as six earlier imports today would)
        val http = OkHttpClient()
        val body = JSONObject().put("addresses", JSONArray().put(JSONObject().put("Destination Address", "Avenida Herval, 800")))
        // Six direct imports use up the daily limit of six before the app makes its own attempt.
        repeat(6) {
            val req = Request.Builder().url("https://routes-api.example/api/routes/process_and_save")
                .header("Authorization", "Bearer $token")
                .post(body.toString().toRequestBody("application/json".toMediaType())).build()
            // Each direct call must succeed, or the count of six below would mean nothing.
            http.newCall(req).execute().use { check(it.isSuccessful) { "import ${it.code}" } }
        }
        val shared = SharedDataViewModel()
        val received = mutableListOf<List<List<String>>>()
        // The token is loaded before the import, so the refusal comes from the server's limit and
        // not from a missing token.
        val vm = home(shared, received)
        vm.processSelectedFile(spreadsheet(places.keys), app)
        val error = poll("limit message") { vm.uiState.value.errorMessage.takeIf { it.isNotEmpty() } }
        // The limit message names the daily cap of six.
        assertEquals("⚠️ Você atingiu o limite de 6 planilhas hoje. Tente novamente amanhã.", error)
        assertFalse(vm.uiState.value.showModal)
        assertTrue(received.isEmpty())
        // After the refusal the uses card shows zero uses left.
        assertEquals(0, poll("uses card at zero") { vm.uiState.value.tokenInfo?.usesRemaining?.takeIf { it == 0 } })
        // Still six: the refused seventh import added no route.
        assertEquals(6, serverRoutes(email))
    }
}
