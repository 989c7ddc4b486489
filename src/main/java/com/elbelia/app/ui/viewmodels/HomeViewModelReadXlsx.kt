package com.elbelia.app.ui.viewmodels

import android.content.Context
import android.net.Uri
import org.apache.poi.ss.usermodel.CellType
import org.apache.poi.ss.usermodel.Sheet
import org.apache.poi.ss.usermodel.Workbook
import org.apache.poi.ss.usermodel.WorkbookFactory

// ==================== LEITURA DE ARQUIVOS ====================

fun HomeViewModel.readXLSX(context: Context, uri: Uri): Pair<List<List<String>>, ColumnIndices>? {
    // Closed in finally, so a sheet that fails to read still releases it.
    var workbook: Workbook? = null
    return try {
        val inputStream = context.contentResolver.openInputStream(uri)
            ?: throw Exception("Não foi possível abrir o arquivo")

        // The workbook is read whole from the stream, which use closes even when the file is malformed.
        workbook = inputStream.use { WorkbookFactory.create(it) }
        val sheet: Sheet = workbook.getSheetAt(0)
        val data = mutableListOf<List<String>>()

        for (row in sheet) {
            val rowData = mutableListOf<String>()
            for (cell in row) {
                val cellValue = when (cell.cellType) {
                    CellType.STRING -> cell.stringCellValue
                    CellType.NUMERIC -> {
                        val value = cell.numericCellValue
                        // Whole numbers drop the decimal part, so 12.0 becomes "12" while 12.5
                        // stays "12.5"; a Long keeps numbers past the Int range, such as phone numbers.
                        if (value % 1.0 == 0.0) value.toLong().toString() else value.toString()
                    }
                    CellType.BOOLEAN -> cell.booleanCellValue.toString()
                    else -> ""
                }
                rowData.add(cellValue)
            }
            data.add(rowData)
        }

        // An empty sheet is thrown into the catch below, so the caller gets null.
        if (data.isEmpty()) throw Exception("Arquivo vazio")

        val headers = data[0]
        // Indices come from the headers as read, before "Complemento" is appended.
        val columnIndices = detectColumns(headers)
        val processedData = data.toMutableList()

        // Only the header row gains the column, and data rows keep their original length.
        if (!headers.contains("Complemento")) {
            processedData[0] = headers + "Complemento"
        }

        Pair(processedData, columnIndices)

    } catch (e: Exception) {
        println("❌ Erro ao ler XLSX: ${e.message}")
        null
    } finally {
        workbook?.close()
    }
}
