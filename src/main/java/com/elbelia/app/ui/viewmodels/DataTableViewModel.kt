/*
 * Holds an editable table of address rows and exports it as an XLSX file. The UI reads uiState,
 * one immutable DataTableUiState that each method replaces through copy, so observers see every
 * change as a new value. Data enters through initialize, with the header as row 0. updateSequences
 * merges rows that share an address, and updateAddress edits one row's address. saveAsXLSX writes
 * the current rows to shared storage and opens a share chooser, while the small show and hide
 * methods toggle the dialog and modal flags.
 */
package com.elbelia.app.ui.viewmodels

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.poi.xssf.usermodel.XSSFWorkbook

class DataTableViewModel : ViewModel() {
    /**
     * Private mutable state that only this class writes; uiState exposes it read-only.
     */
    private val _uiState = MutableStateFlow(DataTableUiState())
    val uiState: StateFlow<DataTableUiState> = _uiState.asStateFlow()

    /**
     * The methods expect this layout in each data row: 0 holds sequence numbers joined by ",,", 1
     * is exported as Zipcode, 2 is the address, 3 and 4 are complemento and bairro, and 7 and 8
     * are latitude and longitude. groupedCount counts rows without the header.
     */
    data class DataTableUiState(
        val processedData: List<List<String>> = emptyList(),
        val isEdited: Boolean = false,
        val groupedCount: Int = 0,
        val showSaveDialog: Boolean = false,
        val showAlertModal: Boolean = false,
        val alertData: String? = null,
        val isProcessing: Boolean = false,
        val statusMessage: String = ""
    )

    /**
     * Replaces the whole table. groupedCount leaves out the header, so 5 rows give 4 and an empty
     * list gives 0 instead of -1. Other flags, such as isEdited, keep their values.
     */
    fun initialize(data: List<List<String>>) {
        println("🔧 DataTableViewModel: Inicializando com ${data.size} linhas")
        _uiState.value = _uiState.value.copy(
            processedData = data,
            groupedCount = if (data.isNotEmpty()) data.size - 1 else 0
        )
    }

    private fun normalizeAddress(address: String): String {
        return address
            .lowercase()
            .replace(Regex("""\bav\.?\b"""), "avenida")
            .replace(Regex("""\br\.?\b"""), "rua")
            .replace(Regex("""\bestr\.?\b"""), "estrada")
            .trim()
    }

    /**
     * Uppercases first, so the uppercase accent classes also catch lowercase input, and spacing
     * around commas is unified. Example: "rua são joão ,10" becomes "RUA SAO JOAO, 10".
     */
    private fun normalizeString(str: String): String {
        return str
            .uppercase()
            .replace(Regex("[ÀÁÂÃÄÅ]"), "A")
            .replace(Regex("[ÈÉÊË]"), "E")
            .replace(Regex("[ÌÍÎÏ]"), "I")
            .replace(Regex("[ÒÓÔÕÖ]"), "O")
            .replace(Regex("[ÙÚÛÜ]"), "U")
            .replace(Regex("[Ç]"), "C")
            .replace(Regex("""\s*,\s*"""), ", ")
            .trim()
    }

    fun updateSequences() {
        // Sets isProcessing on the main scope so the UI can show progress, then groups on
        // Dispatchers.Default. processedData is read once at the start and the whole result is
        // written at the end, so edits made in between are overwritten.
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isProcessing = true, statusMessage = "Agrupando endereços...")

            withContext(Dispatchers.Default) {
                try {
                    val currentData = _uiState.value.processedData
                    if (currentData.isEmpty()) {
                        // With no data, processedData is left untouched and processing ends.
                        _uiState.value = _uiState.value.copy(isProcessing = false)
                        return@withContext
                    }

                    // Row 0 is taken as the header and copied to the result unchanged.
                    val header = currentData[0]
                    val rows = currentData.drop(1)

                    println("🔄 Agrupando ${rows.size} linhas por endereço...")

                    // Agrupa por endereço (índice 2)
                    val grouped = rows.groupBy { it.getOrElse(2) { "" } }

                    val finalData = mutableListOf<List<String>>()
                    finalData.add(header)

                    // groupBy keeps groups in the order each address first appears, and rows with
                    // no address cell all fall into one group keyed by the empty string. Only the
                    // first row of each group survives; it keeps its other columns and gets the
                    // merged sequence cell.
                    grouped.forEach { (address, group) ->
                        val firstRow = group[0].toMutableList()

                        // Mescla sequências de todos os pacotes do mesmo endereço
                        val sequences = group.flatMap {
                            val seq = it.getOrElse(0) { "" }
                            // Example: rows with sequences "3" and "1,,5" for the same address
                            // give the list 3, 1, 5.
                            if (seq.contains(",,")) seq.split(",,") else listOf(seq)
                        }

                        // toIntOrNull drops blank and non-numeric entries, and the rest sort as
                        // numbers, so the example above becomes "1,,3,,5" and "10" still sorts
                        // after "9". A group with no valid numbers gets an empty cell.
                        val normalizedSequences = sequences
                            .map { it.trim() }
                            .filter { it.isNotEmpty() }
                            .mapNotNull { it.toIntOrNull() }
                            .sorted()
                            .map { it.toString() }
                            .joinToString(",,")

                        // If a group's first row has no cells, this assignment throws, and the
                        // catch below reports the error while processedData stays unchanged.
                        firstRow[0] = normalizedSequences
                        finalData.add(firstRow)
                    }

                    println("✅ Agrupamento concluído: ${finalData.size - 1} linhas finais")

                    // isEdited is cleared here, so an address edit followed by a regroup no longer
                    // counts as edited.
                    _uiState.value = _uiState.value.copy(
                        processedData = finalData,
                        isEdited = false,
                        groupedCount = finalData.size - 1,
                        isProcessing = false
                    )

                } catch (e: Exception) {
                    println("❌ Erro ao agrupar: ${e.message}")
                    _uiState.value = _uiState.value.copy(
                        isProcessing = false,
                        statusMessage = "Erro ao agrupar: ${e.message}"
                    )
                }
            }
        }
    }

    fun handleRowClick(address: String) {
        viewModelScope.launch {
            try {
                println("🔍 Clique na linha: $address")

                // Only the first two comma-separated parts are used, and missing parts become
                // empty strings. Example: "Rua A, 12, Centro" gives street "Rua A" and number
                // "12".
                val addressParts = address.split(",").map { it.trim() }
                val street = addressParts.getOrElse(0) { "" }
                val number = addressParts.getOrElse(1) { "" }

                println("🏠 Endereço normalizado: ${normalizeString(street)}, Número: $number")

                // Consulta simulada: sempre devolve uma lista vazia
                val mockFirestoreQuery: suspend () -> List<Any> = { emptyList() }

                val response = mockFirestoreQuery()
                // Both branches open the alert modal. alertData holds the response text only when
                // the response is non-empty and is null otherwise.
                if (response.isNotEmpty()) {
                    _uiState.value = _uiState.value.copy(showAlertModal = true, alertData = response.toString())
                } else {
                    _uiState.value = _uiState.value.copy(showAlertModal = true, alertData = null)
                }

            } catch (e: Exception) {
                println("❌ Erro ao verificar endereço: ${e.message}")
            }
        }
    }

    /**
     * index counts data rows and skips the header, so index 0 edits processedData[1]. An index
     * past the end, or a row with fewer than three cells, leaves the state unchanged.
     */
    fun updateAddress(index: Int, newAddress: String) {
        val updated = _uiState.value.processedData.toMutableList()
        val target = index + 1
        if (target < updated.size) {
            val updatedRow = updated[target].toMutableList()
            if (updatedRow.size > 2) {
                updatedRow[2] = newAddress
                updated[target] = updatedRow
                _uiState.value = _uiState.value.copy(processedData = updated, isEdited = true)
                println("✏️ Endereço atualizado na linha $index: $newAddress")
            }
        }
    }

    fun showSaveDialog() {
        _uiState.value = _uiState.value.copy(showSaveDialog = true)
    }

    fun hideSaveDialog() {
        _uiState.value = _uiState.value.copy(showSaveDialog = false)
    }

    fun hideAlertModal() {
        _uiState.value = _uiState.value.copy(showAlertModal = false)
    }

    /**
     * Salva arquivo XLSX usando Apache POI
     */
    suspend fun saveAsXLSX(context: Context): Boolean = withContext(Dispatchers.IO) {
        // The try is the block's value: true after writing and sharing, and false when any step
        // throws, with the message copied into statusMessage.
        return@withContext try {
            _uiState.value = _uiState.value.copy(isProcessing = true, statusMessage = "Salvando arquivo XLSX...")

            val currentData = _uiState.value.processedData
            if (currentData.isEmpty()) {
                // An empty table stops here, and the method returns false.
                throw Exception("Nenhum dado para salvar")
            }

            val customHeaders = listOf(
                "Sequence",
                "(QTD) Quantidade pacote na parada",
                "Zipcode",
                "Destination Address",
                "Complemento",
                "Bairro",
                "Latitude",
                "Longitude"
            )

            // The header row of processedData is dropped, and customHeaders takes its place in the
            // sheet.
            val updatedData = currentData.drop(1).map { row ->
                val sequence = row.getOrElse(0) { "" }
                val qty = if (sequence.isNotEmpty()) {
                    // Counts only the non-blank parts, so "1,,3,,5" gives "(QTD 3)".
                    val count = sequence.split(",,").count { it.trim().isNotEmpty() }
                    "(QTD $count)"
                } else {
                    "(QTD 0)"
                }
                // Source columns 5 and 6 are not exported, and any missing cell becomes an empty
                // string.
                listOf(
                    sequence,
                    qty,
                    row.getOrElse(1) { "" },
                    row.getOrElse(2) { "" },
                    row.getOrElse(3) { "" },
                    row.getOrElse(4) { "" },
                    row.getOrElse(7) { "" },
                    row.getOrElse(8) { "" }
                )
            }

            // Cria workbook com Apache POI
            val workbook = XSSFWorkbook()
            val sheet = workbook.createSheet("Sheet1")

            // Adiciona cabeçalhos
            val headerRow = sheet.createRow(0)
            customHeaders.forEachIndexed { index, header ->
                headerRow.createCell(index).setCellValue(header)
            }

            // Adiciona dados
            updatedData.forEachIndexed { rowIndex, row ->
                val dataRow = sheet.createRow(rowIndex + 1)
                // Every value is written as a text cell, including sequence numbers and
                // coordinates.
                row.forEachIndexed { colIndex, value ->
                    dataRow.createCell(colIndex).setCellValue(value)
                }
            }

            // Salva na pasta Documents/Rotas
            val dateFormatter = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
            val formattedDate = dateFormatter.format(Date())
            // The name holds only the day, so files saved on the same day share a display name.
            val fileName = "updatedData_$formattedDate.xlsx"

            // Cria arquivo em Documents/Rotas
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(MediaStore.MediaColumns.MIME_TYPE, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
                put(MediaStore.MediaColumns.RELATIVE_PATH, "Documents/Rotas")
            }

            val resolver = context.contentResolver
            // insert returns null when the provider cannot create the entry, and that becomes a
            // false result.
            val uri = resolver.insert(MediaStore.Files.getContentUri("external"), contentValues)
                ?: throw Exception("Falha ao criar Uri para arquivo")

            // use closes the stream and the workbook even when opening the stream fails or writing
            // throws.
            workbook.use {
                resolver.openOutputStream(uri).use { outputStream ->
                    if (outputStream == null) {
                        throw Exception("Não foi possível abrir OutputStream")
                    }
                    workbook.write(outputStream)
                }
            }

            println("✅ Arquivo salvo em: Documents/Rotas/$fileName")

            // Abre share
            shareFileUri(uri, context)

            // shareFileUri catches its own exceptions, so a failed share still ends with a success
            // status and a true result.
            _uiState.value = _uiState.value.copy(
                isProcessing = false,
                statusMessage = "Arquivo salvo com sucesso!"
            )
            true

        } catch (e: Exception) {
            println("❌ Erro ao salvar XLSX: ${e.message}")
            _uiState.value = _uiState.value.copy(
                isProcessing = false,
                statusMessage = "Erro ao salvar: ${e.message}"
            )
            false
        }
    }

    private fun shareFile(file: File, context: Context) {
        try {
            val authority = "${context.packageName}.fileprovider"
            val uri = FileProvider.getUriForFile(context, authority, file)

            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
                putExtra(Intent.EXTRA_STREAM, uri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            context.startActivity(Intent.createChooser(shareIntent, "Compartilhar arquivo"))
            println("📤 Arquivo compartilhado com sucesso")
        } catch (e: Exception) {
            println("❌ Erro ao compartilhar: ${e.message}")
        }
    }

    /**
     * Shares the MediaStore Uri directly and grants read permission to the app that receives it.
     * FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity, such as an
     * application context.
     */
    private fun shareFileUri(uri: Uri, context: Context) {
        try {
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                putExtra(Intent.EXTRA_STREAM, uri)
                type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
            }

            val chooser = Intent.createChooser(shareIntent, "Compartilhar arquivo")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(chooser)
            println("📤 Arquivo compartilhado com sucesso")
        } catch (e: Exception) {
            println("❌ Erro ao compartilhar: ${e.message}")
        }
    }
}
