/*
 * Shows a table of stops, one row per stop, from rows whose first row is a header, and lets the
 * user edit addresses, merge rows that share an address, export the table as an Excel file, or
 * pass the rows that have coordinates on to a map. RealDataTableScreen reshapes the incoming rows
 * once with toTableLayout and keeps them in remembered MutableState objects, together with an
 * edited flag and the dialog flags. The top-level helpers receive those MutableState objects and
 * write to them, so a change made by a row callback or a button recomposes the screen. An address
 * edit sets the edited flag, which swaps the save button for one that groups rows. Grouping clears
 * the flag, and only then does the save button open the dialog for export or the map.
 */
package com.elbelia.app.ui.screens

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.elbelia.app.ui.theme.StatusGreen
import com.elbelia.app.ui.viewmodels.DataTableViewModel
import com.elbelia.app.ui.viewmodels.SharedDataViewModel
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import java.io.File
import java.io.FileOutputStream

@Composable
fun RealDataTableScreen(
    data: List<List<String>>,
    onNavigateBack: () -> Unit,
    onNavigateToMap: (List<List<String>>) -> Unit,
    viewModel: DataTableViewModel = viewModel(),
    sharedViewModel: SharedDataViewModel = viewModel()
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val uiState by viewModel.uiState.collectAsState()
    // remember captures only the first value of data, so a new list passed in later is ignored
    // while this screen stays composed. Edits and regrouping live only in this state.
    // toTableLayout puts the server's columns where the table reads them (see below).
    val dataToDisplayState = remember { mutableStateOf(toTableLayout(data)) }
    // Delegates let the body read and assign these values directly, while the MutableState objects
    // themselves are passed to the top-level helpers so they write to the same state.
    var dataToDisplay by dataToDisplayState
    val isEditedState = remember { mutableStateOf(false) }
    var isEdited by isEditedState
    var showSaveModal by remember { mutableStateOf(false) }
    val showAlertModalState = remember { mutableStateOf(false) }
    var showAlertModal by showAlertModalState
    val alertDataState = remember { mutableStateOf<String?>(null) }
    var alertData by alertDataState

    // This runs on every recomposition, so it logs once per redraw rather than once per screen.
    println("\ud83c\udfaf RealDataTableScreen recebeu ${data.size} linhas de dados")

    fun handleUpdate() {
        // The fully qualified name sends the call to the top-level handleUpdate rather than to
        // this local function of the same name.
        com.elbelia.app.ui.screens.handleUpdate(dataToDisplayState, isEditedState)
    }

    fun saveData() {
        showSaveModal = true
    }

    fun sendToMap() {
        val validData = mutableListOf<List<String>>()

        for (i in 1 until dataToDisplay.size) { // Pula o cabeçalho
            val row = dataToDisplay[i]
            // Columns 7 and 8 hold Latitude and Longitude once toTableLayout has run. A missing or
            // non-numeric value reads as 0.0.
            val latStr = row.getOrElse(7) { "0" }
            val lngStr = row.getOrElse(8) { "0" }
            val lat = latStr.toDoubleOrNull() ?: 0.0
            val lngValue = lngStr.toDoubleOrNull() ?: 0.0

            // A row is kept only when both values are non-zero, so a row with no coordinates is
            // dropped along with any row at exactly 0.0. For example, "-23.5" with an empty
            // longitude gives 0.0 and the row is left out.
            if (lat != 0.0 && lngValue != 0.0) {
                validData.add(row)
            }
        }

        // With no usable rows the function returns without navigating or showing any message, and
        // onSendToMap has already closed the dialog. An empty table also ends here, so
        // dataToDisplay[0] below is only read when a header exists.
        if (validData.isEmpty()) {
            return
        }

        // The map receives the header first, then the kept rows in their table order.
        showSaveModal = false

        // Navega para o mapa
        onNavigateToMap(listOf(dataToDisplay[0]) + validData)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text("")
                },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Voltar")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primaryContainer,
                    navigationIconContentColor = MaterialTheme.colorScheme.onPrimaryContainer,
                    titleContentColor = MaterialTheme.colorScheme.onPrimaryContainer
                )
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            // Contador de paradas
            Text(
                text = "Paradas: ${if (dataToDisplay.isNotEmpty()) dataToDisplay.size - 1 else 0}",
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onSurface,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                textAlign = TextAlign.Center
            )

            // Botões
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                // Before any edit, the red button opens the save dialog. After an address edit,
                // the green one regroups rows by address instead, and handleUpdate clears isEdited
                // so the next press opens the dialog.
                if (!isEdited) {
                    Button(
                        onClick = { saveData() },
                        modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = MaterialTheme.colorScheme.error
                        )
                    ) {
                        Text("Salvar")
                    }
                } else {
                    Button(
                        onClick = { handleUpdate() },
                        modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = StatusGreen
                        )
                    ) {
                        Text("Salvar")
                    }
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            // Cabeçalho da tabela
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.surfaceVariant
                )
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // These weights match the columns in DataTableRow, which add up to 1.0
                    // (0.25 + 0.35 + 0.2 + 0.2).
                    TableHeaderCell("Parada", 0.25f)
                    TableHeaderCell("Endereço", 0.35f)
                    TableHeaderCell("Complemento", 0.2f)
                    TableHeaderCell("Bairro", 0.2f)
                }
            }

            // Corpo da tabela
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // The header row is shown in the card above; data row i is dataToDisplay[i + 1].
                itemsIndexed(dataToDisplay.drop(1)) { index, row ->
                    DataTableRow(
                        row = row,
                        index = index,
                        onAddressChange = { newAddress ->
                            handleAddressChange(dataToDisplayState, isEditedState, index + 1, newAddress)
                        },
                        onRowClick = { address ->
                            handleRowClick(alertDataState, showAlertModalState, address)
                        },
                        countSequenceItems = { sequence ->
                            countSequenceItems(sequence)
                        }
                    )
                }
            }
        }
    }

    // Modal de salvar
    if (showSaveModal) {
        // Both actions close the dialog first and then use the table as it now stands, with edits
        // and grouping included.
        SaveOptionsDialog(
            onDismiss = { showSaveModal = false },
            onDownloadExcel = {
                showSaveModal = false
                shareExcelFile(context, dataToDisplay)
            },
            onSendToMap = {
                showSaveModal = false
                sendToMap()
            }
        )
    }

    // Modal de alerta
    if (showAlertModal) {
        // handleRowClick always leaves alertData null, so this dialog shows the no-information
        // text.
        AlertDialog(
            onDismissRequest = { showAlertModal = false },
            confirmButton = {
                Button(onClick = { showAlertModal = false }) {
                    Text("OK")
                }
            },
            title = {
                Text("Informação")
            },
            text = {
                Text(
                    if (alertData != null)
                        "Dados encontrados: $alertData"
                    else
                        "Nenhuma informação encontrada para este endereço."
                )
            }
        )
    }
}

// Funções auxiliares
fun countSequenceItems(sequence: String): String {
    // Counts the non-blank parts between ",," separators. For example, "1,,3,,5" gives "(QTD 3)",
    // and "4,,,,7" splits into "4", "" and "7", giving "(QTD 2)". A single comma does not
    // separate, so "1,3" counts as one.
    if (sequence.isEmpty()) return "(QTD 0)"
    val itemList = sequence.split(",,").filter { it.trim().isNotEmpty() }
    return "(QTD ${itemList.size})"
}

// index is the position in dataToDisplay, header included; the list below starts at row 1, so
// data row i is index i + 1. Rows with three or fewer columns are left unchanged.
fun handleAddressChange(
    dataToDisplayState: MutableState<List<List<String>>>,
    isEditedState: MutableState<Boolean>,
    index: Int,
    newAddress: String
) {
    var dataToDisplay by dataToDisplayState
    var isEdited by isEditedState
    // A new list and a new row are built and assigned, rather than changed in place, so the state
    // gets a new value and the table recomposes.
    val updatedData = dataToDisplay.toMutableList()
    if (index < updatedData.size) {
        val updatedRow = updatedData[index].toMutableList()
        // Only rows with at least three columns are changed. For shorter rows, and for an index
        // past the end, nothing changes and isEdited is not set.
        if (updatedRow.size > 2) {
            updatedRow[2] = newAddress
            updatedData[index] = updatedRow
            dataToDisplay = updatedData
            isEdited = true
            println("\u270f\ufe0f Endereço editado na linha $index: $newAddress")
        }
    }
}

fun handleRowClick(
    alertDataState: MutableState<String?>,
    showAlertModalState: MutableState<Boolean>,
    address: String
) {
    // Every click, whatever the address, clears the alert data and opens the alert dialog. The
    // address is only logged.
    var alertData by alertDataState
    var showAlertModal by showAlertModalState
    println("\ud83d\udd0d Clique na linha: $address")
    try {
        // Não há dados de alerta implementados
        alertData = null
        showAlertModal = true
    } catch (e: Exception) {
        println("\u274c Erro ao verificar endereço: ${e.message}")
    }
}

fun handleUpdate(
    dataToDisplayState: MutableState<List<List<String>>>,
    isEditedState: MutableState<Boolean>
) {
    var dataToDisplay by dataToDisplayState
    var isEdited by isEditedState
    // An empty table has no header to keep, so nothing changes and isEdited stays set.
    if (dataToDisplay.isEmpty()) return
    println("\ud83d\udd04 Agrupando endereços...")
    // mutableMapOf keeps insertion order, so groups come out in the order their address first
    // appears in the table.
    val groupedData = mutableMapOf<String, MutableList<List<String>>>()

    // Agrupar linhas por endereço (coluna 2)
    for (row in dataToDisplay.drop(1)) { // Pula o cabeçalho
        // Rows are keyed on the exact text in column 2, so "Rua A" and "rua a " form two groups,
        // while all rows shorter than three columns share one group.
        val address = row.getOrElse(2) { "" }
        if (!groupedData.containsKey(address)) {
            groupedData[address] = mutableListOf()
        }
        groupedData[address]!!.add(row)
    }

    // Construir linhas finais
    val finalRows = mutableListOf<List<String>>()
    finalRows.add(dataToDisplay[0])

    for ((address, rows) in groupedData) {
        // The group's first row supplies every column except column 0. The other columns of later
        // rows in the group, such as their coordinates, are dropped.
        val firstRow = rows[0].toMutableList()

        // Coletar todos os códigos da coluna 0
        var allCodes = mutableListOf<String>()
        for (row in rows) {
            val codeText = row.getOrElse(0) { "" }
            // Column 0 may already hold several codes joined by ",," from an earlier grouping, so
            // they are split back out before merging.
            val codes = if (codeText.contains(",,")) {
                codeText.split(",,")
            } else {
                listOf(codeText)
            }
            allCodes.addAll(codes)
        }

        // Limpar espaços e filtrar códigos vazios
        allCodes = allCodes.map { it.trim() }.filter { it.isNotEmpty() }.toMutableList()

        // Ordenar os códigos numéricos
        val sortedCodes = allCodes.mapNotNull { it.toIntOrNull() }.sorted()

        firstRow[0] = sortedCodes.map { it.toString() }.joinToString(",,")
        finalRows.add(firstRow)
    }

    // The header stays first, followed by one row per address, so three rows where two share an
    // address leave a stop count of 2. Clearing isEdited turns the button back into the one that
    // opens the save dialog.
    dataToDisplay = finalRows
    isEdited = false
    println("\u2705 Agrupamento concluído: ${finalRows.size - 1} linhas finais")
}

/**
 * Opens the save dialog by setting the given flag, as the screen's local saveData does with its
 * own state.
 */
fun saveData(showSaveModal: MutableState<Boolean>) {
    showSaveModal.value = true
}

fun currentData(dataToDisplay: MutableState<List<List<String>>>): List<List<String>> = dataToDisplay.value

fun setShowAlertModal(showAlertModal: MutableState<Boolean>, show: Boolean) {
    showAlertModal.value = show
}

/**
 * The table reads columns by position: 0 Sequence, 2 Destination Address, 3 Complemento, 4 Bairro,
 * 7 Latitude, 8 Longitude. The server's rows (HomeViewModel) name these columns in another order, so
 * they are moved to those places and the other columns fill the free ones in their order. A header
 * that already has them there, or has none of them, is left as it is. RouteSetupViewModel reads the
 * columns by name, so the order does not matter after this screen.
 */
fun toTableLayout(data: List<List<String>>): List<List<String>> {
    // With no rows there is no header to read, and the input is returned as it is.
    val header = data.firstOrNull() ?: return data
    val wanted = mapOf(0 to "Sequence", 2 to "Destination Address", 3 to "Complemento", 4 to "Bairro", 7 to "Latitude", 8 to "Longitude")
    // source maps each wanted position to the first header index with that name. Names not in the
    // header are left out, and a repeated name is moved only once, so its later copies fall among
    // the remaining columns.
    val source = wanted.mapValues { header.indexOf(it.value) }.filterValues { it >= 0 }
    // The rows come back unchanged when every name found already sits at its position, even if
    // other names are missing, for example a header whose only known name is Sequence at index 0.
    if (source.isEmpty() || source.all { (pos, i) -> pos == i }) return data
    // rest holds the header indices that are not moved to a fixed position, in their order. They
    // fill the positions that no wanted name takes.
    val rest = header.indices.filter { it !in source.values }.iterator()
    // The result is as wide as the header and at least wide enough for the highest wanted position
    // found, so a found Longitude makes every row at least nine columns wide.
    val size = maxOf(header.size, source.keys.max() + 1)
    // For the header [A, Sequence, Latitude, Longitude, Destination Address], source is {0→1, 2→4,
    // 7→2, 8→3}, rest is [0] and size is 9. The order is then [1, 0, 4, -1, -1, -1, -1, 2, 3],
    // which gives Sequence, A, the address, four blanks, Latitude and Longitude.
    val order = (0 until size).map { pos -> source[pos] ?: if (rest.hasNext()) rest.next() else -1 }
    // Every row, header included, is rebuilt with the same order. Positions marked -1 and cells a
    // row lacks become empty strings, and cells past the header's width are not copied.
    return data.map { row -> order.map { i -> if (i >= 0) row.getOrElse(i) { "" } else "" } }
}

/**
 * Draws a header label whose share of the row width is weightValue, so it lines up with the
 * DataTableRow column that has the same weight.
 */
@Composable
private fun RowScope.TableHeaderCell(
    text: String,
    weightValue: Float
) {
    Text(
        text = text,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        color = MaterialTheme.colorScheme.onSurface,
        modifier = Modifier.weight(weightValue),
        textAlign = TextAlign.Center
    )
}

/**
 * Draws one data row in which only the address is editable. Each keystroke goes to
 * onAddressChange, so the text shown comes back from the screen's state rather than from the
 * field.
 */
@Composable
internal fun DataTableRow(
    row: List<String>,
    index: Int,
    onAddressChange: (String) -> Unit,
    onRowClick: (String) -> Unit,
    countSequenceItems: (String) -> String
) {
    val endereco = row.getOrElse(2) { "" }
    val endereco2 = row.getOrElse(3) { "" }
    // The address is drawn in the error colour when the last word before its first comma differs
    // from the complement's (see isAddressValid).
    val isAddressValid = isAddressValid(endereco, endereco2)

    val addressColor = if (isAddressValid) {
        MaterialTheme.colorScheme.onSurface
    } else {
        MaterialTheme.colorScheme.error
    }

    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Coluna Parada
            Column(
                modifier = Modifier.weight(0.25f),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = row.getOrElse(0) { "" },
                    fontSize = 16.sp,
                    color = MaterialTheme.colorScheme.onSurface,
                    textAlign = TextAlign.Center
                )
                // Below the codes, shows how many codes this stop holds, computed by the function
                // passed in.
                Text(
                    text = countSequenceItems(row.getOrElse(0) { "" }),
                    fontSize = 14.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center
                )
            }

            // Coluna Endereço (editável)
            val address = row.getOrElse(2) { "" }
            // The field shows column 2 of the row and is also clickable, which calls onRowClick
            // with the address the row held when it was drawn.
            BasicTextField(
                value = address,
                onValueChange = onAddressChange,
                modifier = Modifier
                    .weight(0.35f)
                    .padding(4.dp)
                    .clickable { onRowClick(address) },
                textStyle = TextStyle(
                    color = addressColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                ),
                decorationBox = { innerTextField -> innerTextField() }
            )

            // Coluna complemento
            Text(
                text = row.getOrElse(3) { "" },
                modifier = Modifier.weight(0.2f),
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 16.sp,
                textAlign = TextAlign.Center
            )

            // Column 4, shown under the Bairro header.
            Text(
                text = row.getOrElse(4) { "" },
                modifier = Modifier.weight(0.2f),
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 16.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * All three choices sit in the confirm slot as one column, so dismissButton is left empty. Each
 * button only calls its callback, and closing the dialog is left to the caller.
 */
@Composable
private fun SaveOptionsDialog(
    onDismiss: () -> Unit,
    onDownloadExcel: () -> Unit,
    onSendToMap: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Column(
                horizontalAlignment = Alignment.Start
            ) {
                Button(
                    onClick = onSendToMap,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.primary
                    )
                ) {
                    Text("Enviar para o mapa")
                }

                Spacer(modifier = Modifier.height(8.dp))

                Button(
                    onClick = onDownloadExcel,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = StatusGreen
                    )
                ) {
                    Text("Baixar Excel")
                }

                Spacer(modifier = Modifier.height(8.dp))

                OutlinedButton(
                    onClick = onDismiss,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("Cancelar")
                }
            }
        },
        dismissButton = {},
        title = {
            Text("Salvar dados")
        },
        text = {
            Text("Escolha uma opção:")
        }
    )
}

/**
 * Writes the table to a new .xlsx file in the app cache and opens the system share chooser for it.
 * A failure at any step shows a short toast and shares nothing, and the workbook is closed in
 * every case.
 */
private fun shareExcelFile(context: Context, data: List<List<String>>) {
    val workbook = XSSFWorkbook()
    try {
        val sheet = workbook.createSheet("Rota")

        // Adiciona coluna de quantidade
        val dataWithQtd = data.mapIndexed { index, row ->
            val qtd = if (index == 0) {
                "(QTD) Quantidade pacote na parada"
            } else {
                // The count is inserted as column 1, so every later column moves one place right
                // in the sheet. For example, a row whose codes are "2,,7" gets "(QTD 2)" beside
                // them.
                val seq = row.getOrElse(0) { "" }
                calcQtd(seq)
            }
            // add(1, …) throws on an empty row. The catch below turns that into a message, and
            // nothing is shared.
            row.toMutableList().apply { add(1, qtd) }
        }

        // Cria linhas no Excel
        dataWithQtd.forEachIndexed { rowIndex, rowData ->
            val row = sheet.createRow(rowIndex)
            // Every cell is written as text, so codes and coordinates stay strings in the sheet.
            rowData.forEachIndexed { colIndex, cellValue ->
                val cell = row.createCell(colIndex)
                cell.setCellValue(cellValue)
            }
        }

        // Salva o arquivo em cache
        val fileName = "rota_${System.currentTimeMillis()}.xlsx"
        // The millisecond timestamp gives each export its own file name, and the files stay in the
        // cache after sharing.
        val file = File(context.cacheDir, fileName)
        FileOutputStream(file).use { outputStream ->
            workbook.write(outputStream)
        }

        // Compartilha o arquivo
        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            file
        )

        // getUriForFile needs a FileProvider with the package name plus ".fileprovider" as its
        // authority, whose paths include the cache directory. Otherwise it throws, and the catch
        // below reports the error.
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
            putExtra(Intent.EXTRA_STREAM, uri)
            // The read grant lets the chosen app open the content URI without any storage
            // permission of its own.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        context.startActivity(Intent.createChooser(shareIntent, "Salvar planilha via..."))
    } catch (e: Exception) {
        println("\u274c Erro ao compartilhar Excel: ${e.message}")
        Toast.makeText(context, "Erro ao compartilhar Excel", Toast.LENGTH_SHORT).show()
    } finally {
        workbook.close()
    }
}

/**
 * Counts non-blank ",," separated codes in the same way as countSequenceItems, for the quantity
 * column of the export.
 */
private fun calcQtd(sequence: String): String {
    if (sequence.isEmpty()) return "(QTD 0)"
    val itens = sequence.split(",,").map { it.trim() }.filter { it.isNotEmpty() }
    return "(QTD ${itens.size})"
}

/**
 * Returns the last space-separated word of the text before its first comma. For "Rua das Flores,
 * 120" that is "Flores", and text with no comma uses the whole string.
 */
private fun getLastWordBeforeComma(text: String): String {
    val beforeComma = text.split(",").firstOrNull()?.trim() ?: ""
    return beforeComma.split(" ").lastOrNull()?.trim() ?: ""
}

/**
 * A pair where either side yields no word counts as valid. Otherwise the words must match ignoring
 * case, so "Av Brasil, 50" with the complement "brasil" passes, while "Rua Azul 12" with "casa
 * azul" compares "12" with "azul" and fails.
 */
private fun isAddressValid(address: String, complement: String): Boolean {
    val a = getLastWordBeforeComma(address)
    val c = getLastWordBeforeComma(complement)
    if (a.isEmpty() || c.isEmpty()) return true
    return a.equals(c, ignoreCase = true)
}
