/*
 * Drives the imported-data table through its composable and through DataTableViewModel, then
 * passes the edited rows to RouteSetupViewModel to check they become stops. In the fixture the
 * first and third rows are the same place spelled two ways. One address edit lets regrouping merge
 * them into two stops, with sequence "1,,3" and quantity "(QTD 2)". Excel output is read back with
 * POI through cells: in the UI test from the FileProvider cache file, and in the view-model test
 * from a captured MediaStore stream.
 */
package com.elbelia.app

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.elbelia.app.ui.screens.RealDataTableScreen
import com.elbelia.app.ui.screens.toTableLayout
import com.elbelia.app.ui.viewmodels.DataTableViewModel
import com.elbelia.app.ui.viewmodels.RouteSetupState
import com.elbelia.app.ui.viewmodels.RouteSetupViewModel
import com.elbelia.app.database.DatabaseManager
import kotlinx.coroutines.runBlocking
import org.apache.poi.ss.usermodel.DataFormatter
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.InputStream

/** J8: the data table — review and edit imported rows, regroup by address, share as Excel, send to route creation. */
@RunWith(RobolectricTestRunner::class)
class DataTableTest {
    /**
     * The screen is hosted in a plain ComponentActivity, so the share chooser it starts can be
     * read from the activity's shadow.
     */
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    private val app: Application = ApplicationProvider.getApplicationContext()

    /** The processed table as the import hands it over (HomeViewModel): two packages for one address, one written differently. */
    private val imported = listOf(
        listOf("Sequence", "Destination Address", "Complemento", "Bairro", "City", "Tipo", "Latitude", "Longitude"),
        listOf("1", "Avenida Herval, 800", "Casa", "Zona 01", "Maringá", "normal", "-23.4214", "-51.9335"),
        listOf("2", "Avenida Brasil, 2600", "", "Zona 01", "Maringá", "normal", "-23.4233", "-51.9389"),
        listOf("3", "Av. Herval 800", "Fundos", "Zona 01", "Maringá", "normal", "-23.4214", "-51.9335"),
    )

    /**
     * Reads the first sheet as display text, each row up to its last cell, so numbers and blanks
     * compare as plain strings.
     */
    private fun cells(input: InputStream): List<List<String>> = XSSFWorkbook(input).use { wb ->
        val f = DataFormatter()
        wb.getSheetAt(0).map { row -> (0 until row.lastCellNum).map { f.formatCellValue(row.getCell(it)) } }
    }

    /**
     * Starts setup, then polls the state: Error fails the test with its message, any other state
     * not yet Done returns null and polling goes on, and Done is returned with the new routeId.
     */
    private fun setUp(vm: RouteSetupViewModel, name: String, rows: List<List<String>>, serverRouteId: String? = null): RouteSetupState.Done {
        vm.setup(name, rows, serverRouteId)
        return poll("route set up") {
            when (val s = vm.state.value) {
                is RouteSetupState.Done -> s
                is RouteSetupState.Error -> throw AssertionError(s.message)
                else -> null
            }
        }
    }

    @Test
    fun editRegroupShareAsExcelAndSendToRouteCreation() {
        var sent: List<List<String>>? = null
        // Rows passed to onNavigateToMap are kept in sent for the route-creation step.
        compose.setContent { RealDataTableScreen(data = imported, onNavigateBack = {}, onNavigateToMap = { sent = it }) }
        compose.onNodeWithText("Paradas: 3").assertExists()
        // one editable address per data row; the header row is not one of them
        compose.onAllNodes(hasSetTextAction()).assertCountEquals(3)
        compose.onAllNodes(hasSetTextAction() and hasText("Destination Address")).assertCountEquals(0)

        // Rewriting the third row's address to the first row's spelling turns the two rows into
        // one address when regrouped.
        compose.onAllNodes(hasSetTextAction() and hasText("Av. Herval 800")).onFirst().performTextReplacement("Avenida Herval, 800")
        compose.onNodeWithText("Salvar").performClick()          // edited: regroups by address
        compose.onNodeWithText("Paradas: 2").assertExists()
        // The merged stop's sequence joins both original numbers, 1 and 3, and its quantity shows
        // two packages.
        compose.onNodeWithText("1,,3").assertExists()
        compose.onNodeWithText("(QTD 2)").assertExists()

        compose.onNodeWithText("Salvar").performClick()          // unedited: save options
        compose.onNodeWithText("Baixar Excel").performClick()
        // Baixar Excel starts a chooser whose wrapped intent carries the file as a content URI in
        // EXTRA_STREAM.
        val chooser = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION") val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        @Suppress("DEPRECATION") val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("${app.packageName}.fileprovider", uri.authority)
        // the provider's "cache" path (res/xml/file_paths.xml); read the file behind it
        assertEquals("cache", uri.pathSegments.first())
        // The path segments after "cache" give the file's path under cacheDir.
        val sheet = java.io.File(app.cacheDir, uri.pathSegments.drop(1).joinToString("/")).inputStream().use { cells(it) }
        // A header plus the two merged stops.
        assertEquals(3, sheet.size)
        // The export adds the quantity column straight after Sequence.
        assertEquals(listOf("Sequence", "(QTD) Quantidade pacote na parada"), sheet[0].take(2))
        val herval = sheet.first { "Avenida Herval, 800" in it }
        assertEquals(listOf("1,,3", "(QTD 2)"), herval.take(2))
        assertTrue("-23.4214" in herval && "-51.9335" in herval)

        // Salvar on the unedited table opens the options again, and this time the rows go to the
        // map.
        compose.onNodeWithText("Salvar").performClick()
        compose.onNodeWithText("Enviar para o mapa").performClick()
        val rows = checkNotNull(sent) { "nothing sent to the map" }
        // The rows sent on are the header and the two merged stops.
        assertEquals(3, rows.size)

        // routename: the edited rows become the route
        val done = setUp(RouteSetupViewModel(app), "Tabela", rows)
        val stops = runBlocking { DatabaseManager(app).getStops(done.routeId) }
        // The merged row becomes one stop that keeps "1,,3" as its sequence.
        assertEquals(mapOf("Avenida Herval, 800" to "1,,3", "Avenida Brasil, 2600" to "2"), stops.associate { it.address to it.sequence })
        // The stop keeps the latitude from the table row, without geocoding it again.
        assertEquals(-23.4214, stops.first { it.address == "Avenida Herval, 800" }.latitude, 1e-9)
    }

    @Test
    fun viewModelEditsRegroupsAndSavesAnXlsxThatReadsBack() = runBlocking {
        val vm = DataTableViewModel()
        vm.initialize(toTableLayout(imported))
        // The edit only flags the state as edited; grouping waits for updateSequences.
        vm.updateAddress(2, "Avenida Herval, 800")
        assertTrue(vm.uiState.value.isEdited)
        vm.updateSequences()
        // updateSequences finishes asynchronously, so the test waits until processing has ended
        // with two groups; isEdited is then cleared again.
        val grouped = poll("regrouped") { vm.uiState.value.takeIf { !it.isProcessing && it.groupedCount == 2 } }
        assertFalse(grouped.isEdited)
        assertEquals(listOf("1,,3", "2"), grouped.processedData.drop(1).map { it[0] })

        // MediaStore has no provider here: the next inserted row's stream is captured
        val files = MediaStore.Files.getContentUri("external")
        // A probe insert shows the next row id. If the probe comes back as .../1, the view model's
        // own insert is .../2, and that URI's stream is captured in written.
        val probe = app.contentResolver.insert(files, android.content.ContentValues())!!
        val written = ByteArrayOutputStream()
        shadowOf(app.contentResolver).registerOutputStream(Uri.withAppendedPath(files, (probe.lastPathSegment!!.toInt() + 1).toString()), written)
        assertTrue(vm.saveAsXLSX(app))
        val sheet = cells(written.toByteArray().inputStream())
        // The saved header adds Zipcode and leaves out the imported City and Tipo columns.
        assertEquals(listOf("Sequence", "(QTD) Quantidade pacote na parada", "Zipcode", "Destination Address",
            "Complemento", "Bairro", "Latitude", "Longitude"), sheet[0])
        assertEquals(listOf("1,,3", "(QTD 2)"), sheet[1].take(2))
        // drop(3) skips Sequence, quantity and Zipcode, so the Zipcode value is not checked.
        assertEquals(listOf("Avenida Herval, 800", "Casa", "Zona 01", "-23.4214", "-51.9335"), sheet[1].drop(3))
        assertEquals("Arquivo salvo com sucesso!", vm.uiState.value.statusMessage)
    }

    @Test
    fun regroupingAnEmptyTableDoesNotStayProcessing() {
        // The view model is never initialized, so updateSequences runs on no rows at all.
        val vm = DataTableViewModel()
        vm.updateSequences()
        // The five-second timeout limits the wait; the check is that isProcessing goes back to
        // false instead of staying set.
        val state = poll("processing ended", timeoutMs = 5_000) { vm.uiState.value.takeIf { !it.isProcessing } }
        assertTrue(state.processedData.isEmpty())
    }
}
